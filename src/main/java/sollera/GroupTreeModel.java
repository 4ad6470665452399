/*
 * Mirrors a group and its members as a Swing tree model whose root user object stands for the
 * group itself. setGroupMembers rebuilds the root's children from a list. createTreeNode copies a
 * nested group's subtree from that group's own model, sharing the user objects. Lookups walk the
 * whole tree in preorder, so a member inside a nested group is found too. addNestedTreeNode keeps
 * the copy in step when a nested group gains a member.
 */
package sollera;

import energy.optionModel.GroupMember;

import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The tree of a group: the root node stands for the group itself (the 'Aggregator') and keeps its
 * place for the life of the controller; below it are the nodes of the group members. A nested
 * group's node holds nodes for the members of that group, which carry the nested group
 * controller's own {@link GroupTreeNodeObject}s, so each member has one set of controllers.
 */
public class GroupTreeModel extends DefaultTreeModel {

	private static final long serialVersionUID = -6270127413606454512L;

	private GroupController groupController;

	/**
	 * Creates the tree with the root node of the group.
	 * @param groupController the group controller
	 */
	public GroupTreeModel(GroupController groupController) {
		super(new DefaultMutableTreeNode(new GroupTreeNodeObject(groupController)));
		this.groupController = groupController;
	}

	/**
	 * @return The root node, whose user object is the group's own GroupTreeNodeObject.
	 */
	public DefaultMutableTreeNode getRootNode() {
		return (DefaultMutableTreeNode) this.getRoot();
	}

	/**
	 * Returns the node of the group member, searching the nested groups too.
	 * @param groupMember the group member
	 * @return the node or null, if the member is not in the tree
	 */
	public DefaultMutableTreeNode getTreeNode(GroupMember groupMember) {
		Enumeration<TreeNode> nodes = this.getRootNode().preorderEnumeration();
		while (nodes.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			// Compares with == rather than equals, so only the very same GroupMember instance
			// matches; preorder returns the first hit, so a node nearer the root wins if a member
			// appears twice.
			if (((GroupTreeNodeObject) node.getUserObject()).getGroupMember() == groupMember) {
				return node;
			}
		}
		return null;
	}

	/**
	 * Returns the GroupTreeNodeObject of the group member.
	 * @param groupMember the group member
	 * @return the GroupTreeNodeObject
	 */
	public GroupTreeNodeObject getGroupTreeNodeObject(GroupMember groupMember) {
		// If the member is not in the tree, getTreeNode returns null and this line throws a
		// NullPointerException, so callers must pass a member that is present.
		return (GroupTreeNodeObject) this.getTreeNode(groupMember).getUserObject();
	}

	/**
	 * Builds the nodes of the members anew below the root, in the order of the list.
	 * @param groupMembers the members of the group
	 */
	void setGroupMembers(List<GroupMember> groupMembers) {
		// Direct changes to the nodes fire no model events, so nodeStructureChanged at the end
		// tells listeners such as JTree to reload everything below the root.
		this.getRootNode().removeAllChildren();
		for (GroupMember groupMember : groupMembers) {
			this.getRootNode().add(this.createTreeNode(groupMember));
		}
		this.nodeStructureChanged(this.getRootNode());
	}

	/**
	 * Creates the node of a member of this group; a nested group's node gets the nodes of its members.
	 * @param groupMember the group member
	 * @return the new node
	 */
	DefaultMutableTreeNode createTreeNode(GroupMember groupMember) {
		GroupTreeNodeObject gtno = new GroupTreeNodeObject(this.groupController, groupMember);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(gtno);
		// Only a member that is a nested group has a controller of its own; its children are
		// copied from that controller's tree as it stands now.
		if (gtno.getGroupMemberGroupController() != null) {
			this.addNestedChildNodes(node, gtno.getGroupMemberGroupController().getGroupTreeModel().getRootNode());
		}
		return node;
	}

	/**
	 * Adds to the node a node for each child of the nested group's node, with the same user object.
	 */
	private void addNestedChildNodes(DefaultMutableTreeNode node, DefaultMutableTreeNode nestedNode) {
		for (int i = 0; i < nestedNode.getChildCount(); i++) {
			DefaultMutableTreeNode nestedChild = (DefaultMutableTreeNode) nestedNode.getChildAt(i);
			// The copy shares the user object, so visibility set on the nested group's
			// GroupTreeNodeObject shows in both trees; the recursion copies every depth.
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(nestedChild.getUserObject());
			this.addNestedChildNodes(child, nestedChild);
			node.add(child);
		}
	}

	/**
	 * Adds the node of a member that a nested group got, at the place it has in that group's tree.
	 * @param groupNode the node of the nested group in this tree
	 * @param nestedGroupController the controller of the nested group
	 * @param groupMember the added member
	 */
	void addNestedTreeNode(DefaultMutableTreeNode groupNode, GroupController nestedGroupController, GroupMember groupMember) {
		DefaultMutableTreeNode nestedNode = nestedGroupController.getGroupTreeModel().getTreeNode(groupMember);
		DefaultMutableTreeNode nestedParent = (DefaultMutableTreeNode) nestedNode.getParent();
		DefaultMutableTreeNode parent = groupNode;
		// A member directly below the nested root goes under groupNode; a deeper member goes under
		// the node of its parent member, found again by identity in this tree.
		if (nestedParent.isRoot() == false) {
			parent = this.getTreeNode(((GroupTreeNodeObject) nestedParent.getUserObject()).getGroupMember());
		}
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(nestedNode.getUserObject());
		this.addNestedChildNodes(node, nestedNode);
		// The index comes from the nested tree: a member that is third under its parent there is
		// inserted at index 2 here, and insertNodeInto fires the insert event for the view.
		this.insertNodeInto(node, parent, nestedParent.getIndex(nestedNode));
	}

}
