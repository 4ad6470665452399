/*
 * Gathers the schedule that each member node of the group tree contributes to one result state,
 * keyed by tree node. The walk runs in the constructor in the default sum-up order, and callers
 * then read the map through getSubScheduleHash. Members with a schedule-list strategy contribute
 * the schedule at its selected index. Other member strategies first turn their current scheduled
 * state into a result schedule. Nodes without a group member add nothing.
 */
package sollera.evaluation;

import energy.optionModel.Schedule;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.schedule.ScheduleController;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;

import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

public class AddResultTreeAction extends AbstractGroupTreeAction {

  private AbstractGroupEvaluationStrategy groupEvaluationStrategy;
  /**
   * The map stays null until the first put or get. Because the getter creates it, callers get an
   * empty map rather than null when no node contributed.
   */
  private HashMap<DefaultMutableTreeNode, Schedule> subScheduleHash;

  public AddResultTreeAction(GroupController groupController,
          AbstractGroupEvaluationStrategy groupEvaluationStrategy) {
    super(groupController);
    this.groupEvaluationStrategy = groupEvaluationStrategy;
    doGroupTreeAction();
  }

  public HashMap<DefaultMutableTreeNode, Schedule> getSubScheduleHash() {
    if (subScheduleHash == null) {
      subScheduleHash = new HashMap<DefaultMutableTreeNode, Schedule>();
    }
    return subScheduleHash;
  }

  @Override
  public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode rootNode, GroupTreeNodeObject gtno) {
  }

  @Override
  public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    // This expects the strategy stored for the node to be a MemberEvaluationStrategyScheduList.
    // Any other type throws ClassCastException, which doNodeAction catches and prints, and the
    // node is then missing from the map.
    MemberEvaluationStrategyScheduList gmStrategy =
            (MemberEvaluationStrategyScheduList) gtno.getGroupMemberEvaluationStrategy(groupEvaluationStrategy);
    if (gmStrategy != null) {
      ScheduleController sc = gmStrategy.getScheduleController();
      int selectedScheduleIndex = gmStrategy.getScheduleIndexSelected();
      // An index of -1 means no schedule is selected, so the node is left out. Any other index is
      // used directly on the schedule list.
      if (selectedScheduleIndex != -1) {
        Schedule schedule = sc.getScheduleList().getSchedules().get(selectedScheduleIndex);
        if (schedule != null) {
          getSubScheduleHash().put(currentNode, schedule);
        }
      }
    }
  }

  @Override
  public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    MemberEvaluationStrategy gmStrategy = gtno.getGroupMemberEvaluationStrategy(groupEvaluationStrategy);
    if (gmStrategy != null) {
      // After sub-evaluations have run, waitForTheEndOfSubEvaluations replaces member strategies
      // with schedule-list strategies. In that case this branch reads the chosen schedule instead
      // of building one.
      if (gmStrategy instanceof MemberEvaluationStrategyScheduList) {
        MemberEvaluationStrategyScheduList gmStrategyScheduList = (MemberEvaluationStrategyScheduList) gmStrategy;
        ScheduleController sc = gmStrategyScheduList.getScheduleController();
        int selectedScheduleIndex = gmStrategyScheduList.getScheduleIndexSelected();
        if (selectedScheduleIndex != -1) {
          Schedule schedule = sc.getScheduleList().getSchedules().get(selectedScheduleIndex);
          if (schedule != null) {
            getSubScheduleHash().put(currentNode, schedule);
          }
        }
      } else {
        TechnicalSystemStateEvaluation tsseResult = gmStrategy.getScheduleTechnicalSystemStateEvaluation();
        if (tsseResult != null) {
          // A result schedule is built from the member's current scheduled state. When that state
          // is null, the node contributes nothing.
          Schedule schedule = gmStrategy.addStateToResults(tsseResult);
          getSubScheduleHash().put(currentNode, schedule);
        }
      }
    }
  }

  @Override
  public void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
    MemberEvaluationStrategy gmStrategy = gtno.getGroupMemberEvaluationStrategy(groupEvaluationStrategy);
    if (gmStrategy != null) {
      // A nested group is handled like a technical system member. It contributes either the
      // schedule selected from its finished sub-evaluation results or one built from its current
      // state.
      if (gmStrategy instanceof MemberEvaluationStrategyScheduList) {
        MemberEvaluationStrategyScheduList gmStrategyScheduList = (MemberEvaluationStrategyScheduList) gmStrategy;
        ScheduleController sc = gmStrategyScheduList.getScheduleController();
        int selectedScheduleIndex = gmStrategyScheduList.getScheduleIndexSelected();
        if (selectedScheduleIndex != -1) {
          Schedule schedule = sc.getScheduleList().getSchedules().get(selectedScheduleIndex);
          if (schedule != null) {
            getSubScheduleHash().put(currentNode, schedule);
          }
        }
      } else {
        TechnicalSystemStateEvaluation tsseResult = gmStrategy.getScheduleTechnicalSystemStateEvaluation();
        if (tsseResult != null) {
          Schedule schedule = gmStrategy.addStateToResults(tsseResult);
          getSubScheduleHash().put(currentNode, schedule);
        }
      }
    }
  }
}
