/*
 * Walks the group controller's tree of GroupTreeNodeObject nodes and passes each visited node to
 * one of four abstract hooks. The hook is chosen by whether the node has a group member and, if it
 * does, by its member type. The order is SumUpSearch, with children before their parent, unless a
 * top-down order is given to the constructor or setter. The subclasses shown start the walk from
 * their own constructors, so creating one runs it. An exception thrown by a hook is printed, and
 * the walk continues with the next node.
 */
package sollera.evaluation;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;

import java.util.ArrayList;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractGroupTreeAction {

  public abstract void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno);

  public abstract void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode,
          GroupTreeNodeObject gtno);

  public abstract void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode,
          GroupTreeNodeObject gtno);

  public abstract void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode,
          GroupTreeNodeObject gtno);

  public enum GroupTreeTraversal {
    SumUpSearch, TopDownBreadthFirstSearch, TopDownDepthFirstSearch
  }

  private GroupController groupController;
  /**
   * SumUpSearch is the default, and the two-argument constructor keeps it when it is given null.
   */
  private GroupTreeTraversal groupTreeTraversal = GroupTreeTraversal.SumUpSearch;

  public AbstractGroupTreeAction(GroupController groupController) {
    this.groupController = groupController;
  }

  public AbstractGroupTreeAction(GroupController groupController, GroupTreeTraversal groupTreeTraversal) {
    this.groupController = groupController;
    if (groupTreeTraversal != null) {
      this.groupTreeTraversal = groupTreeTraversal;
    }
  }

  public GroupController getGroupController() {
    return groupController;
  }

  public void setGroupTreeTraversal(GroupTreeTraversal groupTreeTraversal) {
    this.groupTreeTraversal = groupTreeTraversal;
  }

  public GroupTreeTraversal getGroupTreeTraversal() {
    return groupTreeTraversal;
  }

  public void doGroupTreeAction() {
    // Without a controller there is no tree, so the walk is skipped without any output.
    if (this.groupController == null) {
      return;
    }
    DefaultMutableTreeNode rootNode = groupController.getGroupTreeModel().getRootNode();
    doGroupTreeAction(rootNode);
  }

  public void doGroupTreeAction(DefaultMutableTreeNode parentNode) {
    // The same node hooks run in every order; only the sequence of calls changes.
    switch (groupTreeTraversal) {
      case SumUpSearch:
        doGroupTreeActionSumUpSearch(parentNode);
        break;

      case TopDownBreadthFirstSearch:
        doGroupTreeActionTopDownBreadthFirstSearch(parentNode);
        break;

      case TopDownDepthFirstSearch:
        doGroupTreeActionTopDownDepthFirstSearch(parentNode);
        break;
    }
  }

  /**
   * Bottom-up traversal.
   * 
   * @param parentNode
   */
  private void doGroupTreeActionSumUpSearch(DefaultMutableTreeNode parentNode) {
    DefaultMutableTreeNode currentNode = null;
    GroupTreeNodeObject gtno = null;
    // Leaves are handled at once and inner nodes by recursion, so each child subtree finishes
    // before its parent. For root R with a leaf child A and a child B that holds leaf C, the order
    // is A, C, B, R.
    for (int i = 0; i < parentNode.getChildCount(); i++) {
      currentNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
      if (currentNode.getChildCount() > 0) {
        doGroupTreeActionSumUpSearch(currentNode);
      } else {
        gtno = (GroupTreeNodeObject) currentNode.getUserObject();
        doNodeAction(currentNode, gtno);
      }
    }
    gtno = (GroupTreeNodeObject) parentNode.getUserObject();
    doNodeAction(parentNode, gtno);
  }

  /**
   * Top-down traversal.
   * 
   * @param parentNode
   */
  private void doGroupTreeActionTopDownBreadthFirstSearch(DefaultMutableTreeNode parentNode) {
    GroupTreeNodeObject gtno = (GroupTreeNodeObject) parentNode.getUserObject();
    doNodeAction(parentNode, gtno);
    doGroupTreeActionTopDownBreadthFirstSearchForChilds(parentNode);
  }

  private void doGroupTreeActionTopDownBreadthFirstSearchForChilds(DefaultMutableTreeNode parentNode) {
    DefaultMutableTreeNode currentNode = null;
    GroupTreeNodeObject gtno = null;
    // All children of a node are handled before any is descended into, and then each child with
    // children is expanded in turn. For R with children A (holding A1, which holds A2) and B
    // (holding B1), the order is R, A, B, A1, A2, B1, so this is not a strict level order.
    ArrayList<DefaultMutableTreeNode> nodesWithChildren = new ArrayList<DefaultMutableTreeNode>();

    for (int i = 0; i < parentNode.getChildCount(); i++) {
      currentNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
      gtno = (GroupTreeNodeObject) currentNode.getUserObject();
      doNodeAction(currentNode, gtno);
      if (currentNode.getChildCount() > 0) {
        nodesWithChildren.add(currentNode);
      }
    }
    for (DefaultMutableTreeNode nodeWithChildren : nodesWithChildren) {
      doGroupTreeActionTopDownBreadthFirstSearchForChilds(nodeWithChildren);
    }
  }

  /**
   * Top-down traversal.
   * 
   * @param parentNode
   */
  private void doGroupTreeActionTopDownDepthFirstSearch(DefaultMutableTreeNode parentNode) {
    DefaultMutableTreeNode currentNode = null;
    GroupTreeNodeObject gtno = null;
    gtno = (GroupTreeNodeObject) parentNode.getUserObject();
    doNodeAction(parentNode, gtno);
    // This is a pre-order walk: the parent comes first, then each child subtree completely before
    // the next sibling. For the tree above the order is R, A, A1, A2, B, B1.
    for (int i = 0; i < parentNode.getChildCount(); i++) {
      currentNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
      if (currentNode.getChildCount() == 0) {
        gtno = (GroupTreeNodeObject) currentNode.getUserObject();
        doNodeAction(currentNode, gtno);
      } else {
        doGroupTreeActionTopDownDepthFirstSearch(currentNode);
      }
    }
  }

  /**
   * All three traversals pass through this one method, so every hook call gets the same error
   * handling.
   */
  private void doNodeAction(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    try {
      // A node without a group member is handled as a technical system group. Any other node is
      // handled by its member type, and a type not listed in the switch gets no action.
      if (gtno.getGroupMember() == null) {
        doNodeActionForTechnicalSystemGroup(currentNode, gtno);

      } else {

        switch (gtno.getGroupMemberType()) {
          case TechnicalSystem:
            doNodeActionForGroupMemberTechnicalSystem(currentNode, gtno);
            break;

          case TechnicalSystemSchedule:
            doNodeActionForGroupMemberScheduleList(currentNode, gtno);
            break;

          case TechnicalSystemGroup:
            doNodeActionForGroupMemberTechnicalSystemGroup(currentNode, gtno);
            break;
        }
      }
    } catch (Exception ex) {
      // The failure is reported with the node's description and then swallowed, so one failing
      // node does not stop the rest of the walk.
      System.err.println("Error in " + this.getClass().getSimpleName() + ": " + gtno.getSystemDescription(false));
      ex.printStackTrace();
    }
  }
}
