/*
 * Shows a group controller's tree model in a JTree and keeps the tree selection and the group
 * selection in step in both directions. A user selection goes to the group's selection model,
 * which notifies every observer, this tree included. update then maps the selected member back to
 * a node and selects it with isSelectingFromNotification set, so the listener does not send it
 * again. Group notifications expand the tree or redraw an updated node. A private renderer draws
 * captions in the chosen style and shrinks hidden nodes to zero size.
 */
package sollera.gui;

import energy.SelectionNotification;
import energy.optionModel.GroupMember;

import sollera.GroupController;
import sollera.GroupNotification;
import sollera.GroupTreeNodeObject;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree of a group and its members. A selected node selects its member in the group's
 * selection model (the root selects none), a right click opens the {@link GroupTreePopupMenu}.
 * Nodes whose {@link GroupTreeNodeObject#isVisible()} is false are hidden.
 */
@SuppressWarnings("deprecation")
public class GroupTree extends JTree implements Observer {

	private static final long serialVersionUID = 4478153404914315047L;

	/**
	 * What the caption of a node shows.
	 */
	public enum GroupNodeCaptionStyle {
		NetworkID("Network-ID"),
		SystemID("System-ID"),
		Both("Both");

		private String caption;

		private GroupNodeCaptionStyle(String caption) {
			this.caption = caption;
		}
		/**
		 * @return The caption of the style.
		 */
		@Override
		public String toString() {
			return caption;
		}
	}

	private GroupController groupController;
	private GroupNodeCaptionStyle groupNodeCaptionStyle = GroupNodeCaptionStyle.Both;
	/**
	 * True only while update sets the selection, so the selection listener ignores the change that
	 * update itself causes.
	 */
	private boolean isSelectingFromNotification;
	private GroupTreePopupMenu groupTreePopupMenu;

	/**
	 * Creates the tree of the group.
	 * @param groupController the group controller
	 */
	public GroupTree(GroupController groupController) {
		super(groupController.getGroupTreeModel());
		this.groupController = groupController;
		this.groupController.addObserver(this);
		this.initialize();
	}

	private void initialize() {
		// --- Row heights come from the renderer, so hidden nodes take no room -----
		this.setRowHeight(0);
		this.setCellRenderer(new GroupTreeCellRenderer());
		// Swing shows the tooltips set by the renderer only for components registered with the
		// shared ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this);
		this.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent tse) {
				TreePath path = getSelectionPath();
				// A null path means the selection was cleared; the group's selection is then left
				// as it is.
				if (isSelectingFromNotification == false && path != null) {
					GroupTreeNodeObject gtno = (GroupTreeNodeObject) ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
					groupController.getSelectionModel().setSelectedGroupMember(gtno.getGroupMember());
				}
			}
		});
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				// Both press and release are handled because platforms raise the popup trigger on
				// different events.
				showGroupTreePopupMenu(me);
			}
			@Override
			public void mouseReleased(MouseEvent me) {
				showGroupTreePopupMenu(me);
			}
		});
	}

	/**
	 * Selects the clicked node and shows the popup menu, if the event is a popup trigger.
	 */
	private void showGroupTreePopupMenu(MouseEvent me) {
		if (me.isPopupTrigger()) {
			TreePath path = this.getPathForLocation(me.getX(), me.getY());
			if (path != null) {
				// The clicked node is selected first so the menu acts on it; a click on empty
				// space keeps the current selection and still shows the menu.
				this.setSelectionPath(path);
			}
			this.getGroupTreePopupMenu().show(this, me.getX(), me.getY());
		}
	}

	/**
	 * @return The popup menu of the tree.
	 */
	private GroupTreePopupMenu getGroupTreePopupMenu() {
		// Created on first use and kept for the life of the tree.
		if (groupTreePopupMenu == null) {
			groupTreePopupMenu = new GroupTreePopupMenu(this.groupController, this);
		}
		return groupTreePopupMenu;
	}

	/**
	 * @return The caption style of the nodes.
	 */
	public GroupNodeCaptionStyle getGroupNodeCaptionStyle() {
		return groupNodeCaptionStyle;
	}
	/**
	 * Sets the caption style of the nodes and shows them anew.
	 * @param groupNodeCaptionStyle the caption style
	 */
	public void setGroupNodeCaptionStyle(GroupNodeCaptionStyle groupNodeCaptionStyle) {
		this.groupNodeCaptionStyle = groupNodeCaptionStyle;
		this.refreshTreeNodes();
	}

	/**
	 * Shows all nodes anew, e.g. after their captions or visibility changed.
	 */
	public void refreshTreeNodes() {
		// nodeChanged on each node makes the tree ask the renderer again, which is how new
		// captions and the zero size of hidden nodes take effect.
		Enumeration<TreeNode> nodes = this.groupController.getGroupTreeModel().getRootNode().preorderEnumeration();
		while (nodes.hasMoreElements()) {
			this.groupController.getGroupTreeModel().nodeChanged(nodes.nextElement());
		}
	}

	/**
	 * Expands all nodes of the tree.
	 */
	private void expandAllNodes() {
		// getRowCount grows as rows are expanded, so the loop also reaches rows that earlier
		// expansions brought into view, and every level gets opened.
		for (int row = 0; row < this.getRowCount(); row++) {
			this.expandRow(row);
		}
	}

	/**
	 * Follows the selection of the group and shows added, removed and updated members.
	 */
	@Override
	public void update(Observable observable, Object notification) {
		if (notification instanceof SelectionNotification) {
			Object selectedObject = ((SelectionNotification) notification).getSelectedObject();
			TreePath path = null;
			// A member not in the tree leaves path null, which clears the selection below.
			if (selectedObject instanceof GroupMember) {
				DefaultMutableTreeNode node = this.groupController.getGroupTreeModel().getTreeNode((GroupMember) selectedObject);
				if (node != null) {
					path = new TreePath(node.getPath());
				}
			} else if (selectedObject == null && this.getSelectionPath() != null && this.getSelectionPath().getPathCount() == 1) {
				// --- The root node stands for no member, it stays selected ---
				path = this.getSelectionPath();
			}
			// Selects only when the path differs, to avoid redundant events: a null selection
			// while the root is selected yields the root path, which equals the current one, so
			// nothing changes.
			if (path == null || path.equals(this.getSelectionPath()) == false) {
				this.isSelectingFromNotification = true;
				this.setSelectionPath(path);
				if (path != null) {
					this.scrollPathToVisible(path);
				}
				this.isSelectingFromNotification = false;
			}

		} else if (notification instanceof GroupNotification) {
			GroupNotification groupNotification = (GroupNotification) notification;
			switch (groupNotification.getReason()) {
			// These cases fall through to one full expansion, since each of them may bring new
			// rows.
			case GroupNew:
			case GroupLoaded:
			case GroupMemberAdded:
				this.expandAllNodes();
				break;
			case GroupMemberUpdated:
				DefaultMutableTreeNode node = this.groupController.getGroupTreeModel().getTreeNode((GroupMember) groupNotification.getNotificationObject());
				if (node != null) {
					this.groupController.getGroupTreeModel().nodeChanged(node);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a node with the caption in the current style, the icon of its member type and a
	 * tooltip; a hidden node is drawn with no size.
	 */
	private class GroupTreeCellRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = -4043926396386063466L;

		private JLabel jLabelHidden;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			GroupTreeNodeObject gtno = (GroupTreeNodeObject) ((DefaultMutableTreeNode) value).getUserObject();
			// A hidden node gets a shared empty label of size 0x0; with row height 0 the tree
			// takes that size, so the row uses no room.
			if (gtno.isVisible() == false) {
				return this.getJLabelHidden();
			}
			// The superclass call sets the colours and focus for the selection state before text,
			// icon and tooltip are replaced.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			this.setText(gtno.toString(getGroupNodeCaptionStyle()));
			this.setIcon(gtno.getNodeIcon());
			this.setToolTipText(gtno.getTooltip());
			return this;
		}

		private JLabel getJLabelHidden() {
			if (jLabelHidden == null) {
				jLabelHidden = new JLabel();
				jLabelHidden.setPreferredSize(new Dimension(0, 0));
			}
			return jLabelHidden;
		}
	}

}
