/*
 * Offers two controls for a GroupTree: a combo box that sets its caption style and a filter field
 * that hides nodes that do not match. Each change of the filter text recomputes the visibility of
 * every node, depth first from the root, then asks the tree to redraw. Visibility is stored on the
 * shared GroupTreeNodeObjects, which the tree's renderer reads. As an observer of the group
 * controller, it empties the filter field on GroupFilterRemove, which through the document
 * listener makes all nodes visible again.
 */
package sollera.gui;

import sollera.GroupController;
import sollera.GroupNotification;
import sollera.GroupTreeNodeObject;
import sollera.gui.GroupTree.GroupNodeCaptionStyle;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The controls below the group tree: the caption style of the nodes and a filter text; nodes
 * whose caption (network ID and system ID) does not contain the filter text are hidden, unless
 * one of their sub nodes matches. The group's GroupFilterRemove notification clears the filter.
 */
@SuppressWarnings("deprecation")
public class GroupTreeControl extends JPanel implements Observer {

	private static final long serialVersionUID = -2530593003592315768L;

	private GroupController groupController;
	private GroupTree groupTree;

	private JComboBox<GroupNodeCaptionStyle> jComboBoxCaptionStyle;
	private JTextField jTextFieldFilter;

	/**
	 * Creates the controls for the tree.
	 * @param groupController the group controller
	 * @param groupTree the tree to control
	 */
	public GroupTreeControl(GroupController groupController, GroupTree groupTree) {
		this.groupController = groupController;
		this.groupTree = groupTree;
		this.groupController.addObserver(this);
		this.initialize();
	}

	private void initialize() {
		this.setLayout(new GridBagLayout());
		this.add(new JLabel("Caption"), this.getGridBagConstraints(0, 0, 0));
		this.add(this.getJComboBoxCaptionStyle(), this.getGridBagConstraints(1, 0, 1));
		this.add(new JLabel("Filter"), this.getGridBagConstraints(0, 1, 0));
		this.add(this.getJTextFieldFilter(), this.getGridBagConstraints(1, 1, 1));
	}

	/**
	 * All cells fill horizontally with the same insets; only the second column has weightx 1, so
	 * the combo box and the text field take the extra width.
	 */
	private GridBagConstraints getGridBagConstraints(int gridx, int gridy, double weightx) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		gbc.gridy = gridy;
		gbc.weightx = weightx;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 5, 2, 5);
		return gbc;
	}

	/**
	 * @return The choice of the caption style.
	 */
	private JComboBox<GroupNodeCaptionStyle> getJComboBoxCaptionStyle() {
		if (jComboBoxCaptionStyle == null) {
			jComboBoxCaptionStyle = new JComboBox<GroupNodeCaptionStyle>(GroupNodeCaptionStyle.values());
			jComboBoxCaptionStyle.setToolTipText("Caption of the nodes");
			// The current style is selected before the listener is added, so building the combo
			// box triggers no redraw.
			jComboBoxCaptionStyle.setSelectedItem(this.groupTree.getGroupNodeCaptionStyle());
			jComboBoxCaptionStyle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					groupTree.setGroupNodeCaptionStyle((GroupNodeCaptionStyle) jComboBoxCaptionStyle.getSelectedItem());
				}
			});
		}
		return jComboBoxCaptionStyle;
	}

	/**
	 * @return The text field of the filter.
	 */
	private JTextField getJTextFieldFilter() {
		if (jTextFieldFilter == null) {
			jTextFieldFilter = new JTextField();
			jTextFieldFilter.setToolTipText("Show only nodes whose Network-ID or System-ID contains this text");
			// Every insert, removal or attribute change of the text reapplies the filter, so it
			// follows each keystroke.
			jTextFieldFilter.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent de) {
					setFilter();
				}
				@Override
				public void removeUpdate(DocumentEvent de) {
					setFilter();
				}
				@Override
				public void changedUpdate(DocumentEvent de) {
					setFilter();
				}
			});
		}
		return jTextFieldFilter;
	}

	/**
	 * Sets the visibility of all nodes from the filter text and shows the tree anew.
	 */
	private void setFilter() {
		// Surrounding spaces are dropped and case is ignored, so "  Pv " becomes "pv"; an empty
		// filter matches every caption because contains("") is true, so all nodes become visible.
		String filterText = this.getJTextFieldFilter().getText().trim().toLowerCase();
		this.setNodeVisibility(this.groupController.getGroupTreeModel().getRootNode(), filterText);
		this.groupTree.refreshTreeNodes();
	}

	/**
	 * Sets the node visible if it is the root, matches the filter text or has a sub node that does.
	 * @return true, if the node or one of its sub nodes matches
	 */
	private boolean setNodeVisibility(DefaultMutableTreeNode node, String filterText) {
		GroupTreeNodeObject gtno = (GroupTreeNodeObject) node.getUserObject();
		boolean matches = gtno.toString(GroupNodeCaptionStyle.Both).toLowerCase().contains(filterText);
		// Every child is visited even after a match, because each node's visibility has to be set;
		// a parent stays visible when any descendant matches.
		for (int i = 0; i < node.getChildCount(); i++) {
			if (this.setNodeVisibility((DefaultMutableTreeNode) node.getChildAt(i), filterText)) {
				matches = true;
			}
		}
		// The root is always visible: with the filter "xyz" and no match, every member is hidden
		// but the root still shows.
		gtno.setVisible(matches || node.isRoot());
		return matches;
	}

	/**
	 * Clears the filter on the group's GroupFilterRemove notification.
	 */
	@Override
	public void update(Observable observable, Object notification) {
		if (notification instanceof GroupNotification && ((GroupNotification) notification).getReason() == GroupNotification.Reason.GroupFilterRemove) {
			// Emptying the field fires the document listener, which runs setFilter and shows all
			// nodes again.
			this.getJTextFieldFilter().setText("");
		}
	}

}
