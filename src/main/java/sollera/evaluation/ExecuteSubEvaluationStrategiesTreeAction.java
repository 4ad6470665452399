/*
 * Runs the evaluations of a group tree's members and then gives each finished member a strategy
 * that chooses among that member's result schedules. Leaf technical systems start their evaluation
 * when they are visited. Each group node, nested or not, first waits until every direct child's
 * evaluation process stops running. It then wraps each child's results in a ScheduleController and
 * stores a MemberEvaluationStrategyScheduList for the group strategy; a nested group then starts
 * its own evaluation. The default sum-up order visits all children before the group that waits on
 * them.
 */
package sollera.evaluation;

import energy.OptionModelController;
import energy.schedule.ScheduleController;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class ExecuteSubEvaluationStrategiesTreeAction extends AbstractGroupTreeAction {

  AbstractGroupEvaluationStrategy groupEvaluationStrategy;

  public ExecuteSubEvaluationStrategiesTreeAction(GroupController groupController,
          AbstractGroupEvaluationStrategy groupEvaluationStrategy) {
    super(groupController);
    this.groupEvaluationStrategy = groupEvaluationStrategy;
    doGroupTreeAction();
  }

  @Override
  public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    // In the sum-up walk this node comes after its children, so their evaluations were already
    // started.
    waitForTheEndOfSubEvaluations(currentNode);
  }

  @Override
  public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    // nothing to do
  }

  @Override
  public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    OptionModelController omc = gtno.getGroupMemberOptionModelController();
    omc.getEvaluationProcess().startEvaluation();
  }

  @Override
  public void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    GroupController gc = gtno.getGroupMemberGroupController();
    OptionModelController omc = gc.getGroupOptionModelController();
    // The nested group's children must have stopped running and received their schedule-list
    // strategies before its own evaluation is started.
    waitForTheEndOfSubEvaluations(currentNode);
    omc.getEvaluationProcess().startEvaluation();
  }

  private void waitForTheEndOfSubEvaluations(DefaultMutableTreeNode currentNode) {
    DefaultMutableTreeNode subNode = null;
    GroupTreeNodeObject gtno = null;

    for (int i = 0; i < currentNode.getChildCount(); i++) {
      subNode = (DefaultMutableTreeNode) currentNode.getChildAt(i);
      gtno = (GroupTreeNodeObject) subNode.getUserObject();
      OptionModelController omc = null;
      
      // Any other member type, such as a schedule list, leaves omc null, and that child is
      // skipped.
      switch (gtno.getGroupMemberType()) {
        case TechnicalSystem:
          omc = gtno.getGroupMemberOptionModelController();
          break;

        case TechnicalSystemGroup:
          GroupController gc = gtno.getGroupMemberGroupController();
          omc = gc.getGroupOptionModelController();
          break;

      }
      if(omc!=null) {
        // Polls every 100 ms with no timeout, so an evaluation that never ends blocks the
        // traversal here unless the thread is interrupted, which ends the wait.
        while (omc.getEvaluationProcess().isRunning()) {
          sleep100();
          if (Thread.currentThread().isInterrupted()) return;
        }
        // get the subschedules as scheduleController and set it as the evaluationstrategy
        ScheduleController sc = new ScheduleController(getGroupController().getGlobalInfo());
        sc.setSchedulelist(omc.getEvaluationProcess().getEvaluationResults(), false);
        // The strategy is stored per group strategy on the child node, where AddResultTreeAction
        // reads it later and FinalStateTreeAction sets it to null.
        gtno.setGroupMemberEvaluationStrategy(groupEvaluationStrategy,
                new MemberEvaluationStrategyScheduList(
                        getGroupController().getGroupOptionModelController(),
                        groupEvaluationStrategy,
                        subNode,
                        gtno,
                        sc));
      }
    }

  }

  private void sleep100() {
    sleep(100);
  }

  /**
   * The interrupt flag is set again after printing because catching InterruptedException clears
   * it. The polling loop checks that flag to stop waiting.
   */
  private void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      e.printStackTrace();
      Thread.currentThread().interrupt();
    }
  }
}
