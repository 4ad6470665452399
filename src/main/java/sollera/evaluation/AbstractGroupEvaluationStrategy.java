/*
 * Base for evaluation strategies that work over a group tree of member systems, tying each phase
 * of the inherited evaluation to a walk of the group controller's tree. Construction registers the
 * strategy with the option model calculation, updates interface information and runs
 * InitialStateTreeAction. executeEvaluation runs the inherited evaluation and then
 * FinalStateTreeAction. Each result state added to the results also gathers per-node sub-schedules
 * through AddResultTreeAction. Subclasses supply the network calculation and the choice among a
 * member's delta evaluations or schedules.
 */
package sollera.evaluation;

import energy.OptionModelController;
import energy.evaluation.AbstractEvaluationStrategy;
import energy.evaluation.EvaluationGraph;
import energy.evaluation.TechnicalSystemStateDeltaEvaluation;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalSystemStateEvaluation;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;
import sollera.calculation.EnergyFlowsMeasuredGroup;
import sollera.calculation.EnergyFlowsMeasuredGroupMember;

import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public abstract class AbstractGroupEvaluationStrategy extends AbstractEvaluationStrategy {

  private boolean usingSubStrategies;
  private EvaluationGraph graphForDeltaCosts;

  public AbstractGroupEvaluationStrategy(OptionModelController optionModelController) {
    super(optionModelController);
    getOptionModelCalculation().setGroupEvaluationStrategy(this);
    // This runs inside the base constructor, so subclass fields are not yet initialized while the
    // initial tree action walks the tree.
    doInitialStateTreeAction();
  }

  protected GroupController getGroupController() {
    return optionModelController.getGroupController();
  }

  private void doInitialStateTreeAction() {
    boolean changedInterfaces = getGroupController().updateTechnicalInterfacesAndStorageInformation(this);
    if (changedInterfaces) {
      // When the group controller reports changed interfaces, the cached initial state is reset
      // and requested again, so the tree action below works with the updated interfaces.
      this.getEvaluationProcess().resetInitialTechnicalSystemStateEvaluation();
      this.getEvaluationProcess().getInitialTechnicalSystemStateEvaluation();
    }
    new InitialStateTreeAction(getGroupController(), this);
  }

  @Override
  public void executeEvaluation() {
    super.executeEvaluation();
    // Member strategies are released only after the whole inherited evaluation has returned.
    doFinalStateTreeAction();
  }

  private void doFinalStateTreeAction() {
    new FinalStateTreeAction(getGroupController(), this);
  }

  /**
   * @return the groupMemberMeasuredEnergyFlow
   */

  public abstract EnergyFlowsMeasuredGroupMember doNetworkCalculation(DefaultMutableTreeNode actualNode,
          List<TechnicalInterface> allTechnicalInterfacesOfAllStates, EnergyFlowsMeasuredGroup networkEnergyFlows);

  public abstract TechnicalSystemStateDeltaEvaluation meetDecisionForTechnicalSystem(DefaultMutableTreeNode actualNode,
          GroupTreeNodeObject gtnOwner, Vector<TechnicalSystemStateDeltaEvaluation> deltaEvaluations);

  public abstract Schedule meetDecisionForScheduleList(DefaultMutableTreeNode actualNode, GroupTreeNodeObject gtnOwner,
          ScheduleList scheduleList);

  @Override
  public Schedule addStateToResults(TechnicalSystemStateEvaluation tsStateEval) {
    Schedule resultSchedule = super.addStateToResults(tsStateEval);
    // Constructing the action walks the tree at once and maps each member node to the schedule it
    // contributes. That map is then attached as the sub-schedules of the new result schedule.
    AddResultTreeAction arta = new AddResultTreeAction(getGroupController(), this);
    getEvaluationProcess().addSubSchedules(resultSchedule, arta.getSubScheduleHash());
    return resultSchedule;
  }

  @Override
  protected EvaluationGraph getGraphForDeltaCosts() {
    // The graph is created on first use with the delta-cost intended use. The setter can replace
    // it, and a null value is rebuilt on the next call.
    if (graphForDeltaCosts == null) {
      graphForDeltaCosts = new EvaluationGraph(optionModelController, EvaluationGraph.IntendedUse.EvaluationByDeltaCosts);
    }
    return graphForDeltaCosts;
  }

  @Override
  protected void setGraphForDeltaCosts(EvaluationGraph newGraphForEvaluationByDeltaCosts) {
    graphForDeltaCosts = newGraphForEvaluationByDeltaCosts;
  }

  protected boolean executeSubEvaluationStrategies() {
    try {
      // The constructor runs the whole sub-evaluation walk, including the waits for child
      // evaluations to stop running.
      new ExecuteSubEvaluationStrategiesTreeAction(getGroupController(), this);
      setUsingSubStrategies(true);
    } catch (Exception ex) {
      print("Error while executing sub evaluation strategies: ", true);
      ex.printStackTrace();
    }
    // This returns true once the walk finishes without throwing. After an exception the flag keeps
    // its earlier value, which is false unless an earlier call succeeded.
    return isUsingSubStrategies();
  }

  public boolean isUsingSubStrategies() {
    return usingSubStrategies;
  }

  protected void setUsingSubStrategies(boolean usingSubStrategies) {
    this.usingSubStrategies = usingSubStrategies;
  }
}
