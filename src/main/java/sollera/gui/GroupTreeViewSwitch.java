/*
 * Applies one MainPanel view to every technical-system panel in the group tree, using the tree
 * walk of AbstractGroupTreeAction, which calls the node hook matching each node's type. The
 * constructor starts a walk at once when a view is given. setPanelView only stores a new view, so
 * a further doGroupTreeAction call is needed to apply it.
 */
package sollera.gui;

import energy.optionModel.gui.MainPanel;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;
import sollera.evaluation.AbstractGroupTreeAction;

import javax.swing.tree.DefaultMutableTreeNode;

public class GroupTreeViewSwitch extends AbstractGroupTreeAction {

	
	/**
	 * The view applied on each walk; when it is null, the constructor skips the walk.
	 */
	private MainPanel.MainPanelView panelView;
	
	/**
	 * This method initializes this GroupTreeViewSwitch and, if a panel view
	 * is given, applies it to the whole group tree.
	 * 
	 * @param groupController
	 * @param panelView
	 */
	public GroupTreeViewSwitch(GroupController groupController, MainPanel.MainPanelView panelView) {
		super(groupController);
		this.panelView = panelView;
		if (this.panelView!=null) {
			this.doGroupTreeAction();
		}
	}
	
	/**
	 * Sets the panel view
	 * @param newView the new panel view
	 */
	public void setPanelView(MainPanel.MainPanelView newView) {
		this.panelView = newView;
	}
	/**
	 * Returns the panel view to set
	 * @return the panel view
	 */
	public MainPanel.MainPanelView getPanelView() {
		return this.panelView;
	}
	
	@Override
	public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode rootNode, 
			GroupTreeNodeObject gtno) {
		
		// Group nodes are expected to carry a GroupMainPanel, and the view goes to its inner
		// MainPanel for the group's own technical system.
		GroupMainPanel gmp = (GroupMainPanel) gtno.getGroupMemberVisualisation();
		MainPanel mp = gmp.getMainPanel4GroupTechnicalSystem();
		mp.setMainPanelView(this.panelView);
	}
	
	
	@Override
	public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		// Technical system member nodes carry the MainPanel itself as their visualisation.
		MainPanel mp = (MainPanel) gtno.getGroupMemberVisualisation();
		mp.setMainPanelView(this.panelView);
	}
	
	/**
	 * Schedule list nodes have no MainPanel, so the walk passes over them unchanged.
	 */
	@Override
	public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		// --- Nothing to do for a ScheduleList -----------------------------
	}

	@Override
	public void doNodeActionForGroupMemberTechnicalSystemGroup (DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
	
		GroupMainPanel gmp = (GroupMainPanel) gtno.getGroupMemberVisualisation();
		MainPanel mp = gmp.getMainPanel4GroupTechnicalSystem();
		mp.setMainPanelView(this.panelView);
	}
	
}
