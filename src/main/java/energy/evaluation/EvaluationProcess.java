/*
 * Owns the shared data for evaluating one technical system: the running evaluation threads, the
 * result schedule list, the sub schedules of group results, the lazily built initial state and two
 * graphs. startEvaluation registers a thread before starting it and setEvaluationThreadFinished
 * removes it. Listeners learn that the evaluation is finished only when the last thread is gone.
 * Strategies read the initial state and end time from here and hand their schedules to
 * addEvaluationResult, while resetEvaluationProcess drops results, graphs and the initial state so
 * the next run rebuilds them from the current settings.
 */
package energy.evaluation;

import energy.OptionModelController;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.State;
import energy.optionModel.StateTransition;
import energy.optionModel.StorageInterface;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TechnicalSystemStateTime;
import energy.optionModel.TimeUnit;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The evaluation process of an option model controller. It starts the evaluation strategies on
 * their own threads, stops them, keeps their results and tells its listeners about them.
 */
public class EvaluationProcess {

	/**
	 * The time an evaluation thread gets for each step of its termination.
	 */
	private static final long TERMINATION_SLEEP_TIME_MILLIS = 2000;

	private OptionModelController optionModelController;

	/**
	 * Holds the threads between startEvaluation and setEvaluationThreadFinished; only touched
	 * inside synchronized methods of this process.
	 */
	private Vector<EvaluationThread> runningThreads = new Vector<EvaluationThread>();
	/**
	 * True from a start until the list of running threads becomes empty, so listeners hear of the
	 * finish only once.
	 */
	private boolean running;
	/**
	 * Only grows, so thread names stay unique within this process.
	 */
	private int threadCounter;

	private Vector<EvaluationProcessListener> listeners = new Vector<EvaluationProcessListener>();

	private ScheduleList evaluationResults;
	/**
	 * Sub schedules per group result; removed together with their schedule and cleared on reset.
	 */
	private HashMap<Schedule, HashMap<DefaultMutableTreeNode, Schedule>> subSchedules = new HashMap<Schedule, HashMap<DefaultMutableTreeNode, Schedule>>();

	/**
	 * Cache built by getInitialTechnicalSystemStateEvaluation; null until first use and again
	 * after a reset.
	 */
	private TechnicalSystemStateEvaluation initialTechnicalSystemStateEvaluation;
	private boolean reuseExistingResults;

	private EvaluationGraph graphForStateVariability;
	private EvaluationGraph graphForDeltaCosts;

	/**
	 * Constructor of the evaluation process.
	 * @param optionModelController the controller whose option model is evaluated
	 */
	public EvaluationProcess(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}

	public void addEvaluationProcessListener(EvaluationProcessListener listener) {
		listeners.add(listener);
	}
	public void removeEvaluationProcessListener(EvaluationProcessListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Starts the default evaluation strategy on its own thread. The process counts as running
	 * when this method returns.
	 */
	public synchronized void startEvaluation() {
		startEvaluation(null);
	}

	/**
	 * Starts an evaluation strategy on its own thread. The process counts as running when this
	 * method returns.
	 * @param strategyClass the full class name of the strategy, null or empty for the default strategy
	 */
	public synchronized void startEvaluation(String strategyClass) {
		EvaluationThread evaluationThread = new EvaluationThread(optionModelController, this, strategyClass);
		// For example, the third start for system ID S is named Evaluation_S_3.
		evaluationThread.setName("Evaluation_" + optionModelController.getTechnicalSystem().getSystemID() + "_" + (++threadCounter));
		// The thread is listed and the flag set before it starts, so a thread that ends at once
		// still finds itself in the list and its finish is reported.
		runningThreads.add(evaluationThread);
		running = true;
		// Listeners are iterated over a copy, so a listener can add or remove listeners while
		// being told.
		for (EvaluationProcessListener listener : new Vector<EvaluationProcessListener>(listeners)) {
			listener.setEvaluationExecuted(false);
		}
		evaluationThread.start();
	}

	/**
	 * Stops all running evaluation threads through an {@link EvaluationTerminator} each.
	 */
	public synchronized void stopEvaluation() {
		for (EvaluationThread evaluationThread : runningThreads) {
			// Each thread gets its own terminator thread with 2000 ms per termination step, so the
			// threads are stopped in parallel and this method returns without waiting.
			new EvaluationTerminator(this, evaluationThread, TERMINATION_SLEEP_TIME_MILLIS).start();
		}
	}

	/**
	 * Called when an evaluation thread has ended; may be called more than once for a thread.
	 * When the last thread has ended, the listeners are told that the evaluation was executed.
	 */
	public synchronized void setEvaluationThreadFinished(EvaluationThread evaluationThread) {
		// Removing a thread that is not listed changes nothing, so repeated calls do no harm; only
		// the call that empties the list reports.
		runningThreads.remove(evaluationThread);
		if (running && runningThreads.isEmpty()) {
			running = false;
			for (EvaluationProcessListener listener : new Vector<EvaluationProcessListener>(listeners)) {
				listener.setEvaluationExecuted(true);
			}
		}
	}

	public synchronized boolean isRunning() {
		return running;
	}

	/**
	 * @return The result schedules of the evaluation.
	 */
	public ScheduleList getEvaluationResults() {
		if (evaluationResults == null) {
			evaluationResults = new ScheduleList();
			evaluationResults.setSystemID(optionModelController.getTechnicalSystem().getSystemID());
			evaluationResults.getSchedules();
			evaluationResults.getStorageCapacities();
		}
		return evaluationResults;
	}

	/**
	 * Adds a result schedule and tells the listeners.
	 */
	public void addEvaluationResult(Schedule schedule) {
		// Locking the result list keeps adds from several strategy threads from interfering.
		// Listeners are told outside the lock, on the caller's thread.
		synchronized (getEvaluationResults()) {
			getEvaluationResults().getSchedules().add(schedule);
		}
		for (EvaluationProcessListener listener : new Vector<EvaluationProcessListener>(listeners)) {
			listener.addEvaluationResult(schedule);
		}
	}

	/**
	 * Removes a result schedule with its sub schedules and tells the listeners.
	 */
	public void removeEvaluationResult(Schedule schedule) {
		synchronized (getEvaluationResults()) {
			getEvaluationResults().getSchedules().remove(schedule);
		}
		subSchedules.remove(schedule);
		for (EvaluationProcessListener listener : new Vector<EvaluationProcessListener>(listeners)) {
			listener.removeEvaluationResult(schedule);
		}
	}

	/**
	 * Discards all results, sub schedules, graphs and the evaluated initial state and tells the listeners.
	 */
	public void resetEvaluationProcess() {
		synchronized (getEvaluationResults()) {
			getEvaluationResults().getSchedules().clear();
		}
		subSchedules.clear();
		graphForStateVariability = null;
		graphForDeltaCosts = null;
		// The initial state is dropped as well, so a changed start state in the settings is picked
		// up by the next run.
		resetInitialTechnicalSystemStateEvaluation();
		for (EvaluationProcessListener listener : new Vector<EvaluationProcessListener>(listeners)) {
			listener.resetEvaluationResults();
			listener.setEvaluationExecuted(false);
		}
	}

	/**
	 * Stores the results of the group members for a result of a group.
	 */
	public void addSubSchedules(Schedule schedule, HashMap<DefaultMutableTreeNode, Schedule> subScheduleHash) {
		subSchedules.put(schedule, subScheduleHash);
	}
	/**
	 * @return The results of the group members for a result of a group, or null.
	 */
	public HashMap<DefaultMutableTreeNode, Schedule> getSubSchedules(Schedule schedule) {
		return subSchedules.get(schedule);
	}

	/**
	 * @return The first technical system state of the evaluation settings, or null.
	 */
	public TechnicalSystemState getInitialTechnicalSystemState() {
		// The first entry that is a TechnicalSystemState wins; entries of other types before it
		// are skipped.
		for (TechnicalSystemStateTime tsst : optionModelController.getEvaluationSettings().getEvaluationStateList()) {
			if (tsst instanceof TechnicalSystemState) {
				return (TechnicalSystemState) tsst;
			}
		}
		return null;
	}

	/**
	 * @return The evaluated initial state, with nothing cumulated yet (in kWh, as the strategies cumulate) and
	 * a flow of 0 kW for each usage without one, or null without an initial state.
	 */
	public TechnicalSystemStateEvaluation getInitialTechnicalSystemStateEvaluation() {
		// Built once and then reused, so all strategies start from the same object; a later change
		// of the settings only shows after a reset.
		if (initialTechnicalSystemStateEvaluation == null && getInitialTechnicalSystemState() != null) {
			TechnicalSystemStateEvaluation tsse = optionModelController.convertToTechnicalSystemStateEvaluation(getInitialTechnicalSystemState());
			TechnicalInterfaceConfiguration tic = optionModelController.getTechnicalInterfaceConfiguration(tsse.getConfigID());
			// With an unknown configuration, the converted state is cached without any added
			// usages.
			if (tic != null) {
				for (TechnicalInterface ti : tic.getTechnicalInterfaces()) {
					UsageOfInterfaces uoi = optionModelController.getUsageOfInterfaces(tsse.getUsageOfInterfaces(), ti.getInterfaceID());
					if (uoi == null) {
						uoi = new UsageOfInterfaces();
						uoi.setInterfaceID(ti.getInterfaceID());
						uoi.setEnergyCarrier(ti.getEnergyCarrier());
						tsse.getUsageOfInterfaces().add(uoi);
					}
					// Cumulated energy is reset to 0 kWh and costs to 0 even if the start state
					// carried values, so costs count from the start time.
					EnergyAmount energyAmount = new EnergyAmount();
					energyAmount.setValue(0);
					energyAmount.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
					energyAmount.setTimeUnit(TimeUnit.HOUR_H);
					uoi.setEnergyAmountCumulated(energyAmount);
					if (uoi.getEnergyFlow() == null) {
						EnergyFlowInWatt energyFlow = new EnergyFlowInWatt();
						energyFlow.setValue(0);
						energyFlow.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
						uoi.setEnergyFlow(energyFlow);
					}
					uoi.setCostsCumulated(0);
					// A load already present in the start state is kept; otherwise a copy of the
					// interface's current load becomes the start load.
					if (ti instanceof StorageInterface && optionModelController.getStorageLoads(tsse, ti.getInterfaceID()) == null) {
						EnergyAmount load = optionModelController.copyEnergyAmount(((StorageInterface) ti).getCurrentLoad());
						optionModelController.getOrCreateStorageLoads(tsse, ti.getInterfaceID()).setStorageLoad(load);
					}
				}
			}
			initialTechnicalSystemStateEvaluation = tsse;
		}
		return initialTechnicalSystemStateEvaluation;
	}

	/**
	 * Drops the evaluated initial state, so that it is built anew.
	 */
	public void resetInitialTechnicalSystemStateEvaluation() {
		initialTechnicalSystemStateEvaluation = null;
	}

	/**
	 * @return The global time of the initial state, 0 without one.
	 */
	public long getStartTime() {
		TechnicalSystemState tss = getInitialTechnicalSystemState();
		return tss == null ? 0 : tss.getGlobalTime();
	}

	/**
	 * @return The global time of the last entry of the evaluation state list, 0 without one.
	 */
	public long getEndTime() {
		List<TechnicalSystemStateTime> stateList = optionModelController.getEvaluationSettings().getEvaluationStateList();
		// The last entry of the list sets the end, whatever its type. For example, entries at 0
		// and 86 400 000 ms give an evaluation of one day.
		return stateList.isEmpty() ? 0 : stateList.get(stateList.size() - 1).getGlobalTime();
	}

	public boolean isReuseExistingResults() {
		return reuseExistingResults;
	}
	public void setReuseExistingResults(boolean reuseExistingResults) {
		this.reuseExistingResults = reuseExistingResults;
	}

	/**
	 * @return A message that tells why the technical system can not be evaluated, or null if it can.
	 */
	public String hasConfigurationErrors() {
		TechnicalSystemState tss = getInitialTechnicalSystemState();
		if (tss == null) {
			return "No start state is defined in the evaluation settings.";
		}
		TechnicalInterfaceConfiguration tic = optionModelController.getTechnicalInterfaceConfiguration(tss.getConfigID());
		if (tic == null) {
			return "The interface configuration '" + tss.getConfigID() + "' of the start state is not defined.";
		}
		if (optionModelController.getState(tic, tss.getStateID()) == null) {
			return "The state '" + tss.getStateID() + "' of the start state is not defined.";
		}
		// The checks run in this order and only the first problem is reported.
		if (getEndTime() <= getStartTime()) {
			return "The end time of the evaluation has to be after its start time.";
		}
		return null;
	}

	/**
	 * @return The graph of the states of the technical system and their transitions.
	 */
	public EvaluationGraph getGraphForStateVariability() {
		if (graphForStateVariability == null) {
			EvaluationGraph graph = new EvaluationGraph(optionModelController, EvaluationGraph.IntendedUse.StateVariability);
			// Built once from all configurations: each state gets a node, and each transition to a
			// known state gets an edge.
			for (TechnicalInterfaceConfiguration tic : optionModelController.getTechnicalSystem().getInterfaceConfigurations()) {
				for (State state : tic.getSystemStates()) {
					// Nodes carry only configuration and state IDs, with no times or values.
					EvaluationGraphNode sourceNode = graph.addGraphNode(new EvaluationGraphNode(optionModelController, graph, getTechnicalSystemStateEvaluation(tic, state)));
					for (StateTransition stateTransition : state.getStateTransitions()) {
						State nextState = optionModelController.getState(tic, stateTransition.getNextStateID());
						if (nextState != null) {
							TechnicalSystemStateEvaluation tsseNext = getTechnicalSystemStateEvaluation(tic, nextState);
							EvaluationGraphNode destinNode = graph.addGraphNode(new EvaluationGraphNode(optionModelController, graph, tsseNext));
							graph.addGraphEdge(new EvaluationGraphEdge(graph, sourceNode, destinNode, new TechnicalSystemStateDeltaEvaluation(tsseNext)));
						}
					}
				}
			}
			graphForStateVariability = graph;
		}
		return graphForStateVariability;
	}

	private TechnicalSystemStateEvaluation getTechnicalSystemStateEvaluation(TechnicalInterfaceConfiguration tic, State state) {
		TechnicalSystemStateEvaluation tss = new TechnicalSystemStateEvaluation();
		tss.setConfigID(tic.getConfigID());
		tss.setStateID(state.getStateID());
		return tss;
	}

	/**
	 * @return The graph of the evaluated states and the steps between them.
	 */
	public EvaluationGraph getGraphForDeltaCosts() {
		if (graphForDeltaCosts == null) {
			// Created empty; strategies add their steps to it while they evaluate.
			graphForDeltaCosts = new EvaluationGraph(optionModelController, EvaluationGraph.IntendedUse.EvaluationByDeltaCosts);
		}
		return graphForDeltaCosts;
	}

}
