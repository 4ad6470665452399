/*
 * Sets to null, after a group evaluation, the member strategy that each member node holds for the
 * given group strategy. This includes the schedule-list strategies set during sub-evaluations. The
 * walk runs bottom-up from the constructor, and nodes without a group member are left unchanged.
 */
package sollera.evaluation;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class FinalStateTreeAction extends AbstractGroupTreeAction {

  private AbstractGroupEvaluationStrategy groupEvaluationStrategy;

  public FinalStateTreeAction(GroupController groupController,
          AbstractGroupEvaluationStrategy groupEvaluationStrategy) {
    super(groupController);
    this.groupEvaluationStrategy = groupEvaluationStrategy;
    doGroupTreeAction();
  }

  @Override
  public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
  }

  @Override
  public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    // The entry is keyed by this group strategy, so entries stored on the node for other
    // strategies are left as they are.
    gtno.setGroupMemberEvaluationStrategy(groupEvaluationStrategy, null);
  }

  @Override
  public void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    gtno.setGroupMemberEvaluationStrategy(groupEvaluationStrategy, null);
  }

  @Override
  public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    gtno.setGroupMemberEvaluationStrategy(groupEvaluationStrategy, null);
  }
}
