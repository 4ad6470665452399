/*
 * Builds the evaluation of a technical system as a chain of evaluated segments, each linked to its
 * parent. getAllDeltaEvaluationsStartingFromTechnicalSystemState works out the permitted next
 * segments from the state transitions and the time already spent in a state.
 * createTechnicalSystemStateEvaluation fills each segment with flows, cumulated energy, prices,
 * storage loads, losses and costs, and walkFromInitialState repeats this greedily from the initial
 * state until the end time. Every generated step is also recorded in the shared delta cost graph
 * of the evaluation process. Price and state cost calculations are cached per class name inside
 * the strategy.
 */
package energy.evaluation;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.UnitConverter;
import energy.calculations.AbstractOptionModelCalculation;
import energy.calculations.AbstractOptionModelCalculation.EnergyFlowType;
import energy.optionModel.AbstractCostFunction;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.CostFunction;
import energy.optionModel.CostFunctionCalculated;
import energy.optionModel.CostModel;
import energy.optionModel.CostsByTime;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.FixedVariable;
import energy.optionModel.Schedule;
import energy.optionModel.State;
import energy.optionModel.StateTransition;
import energy.optionModel.StorageInterface;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TimeUnit;
import energy.optionModel.persistence.SerialClone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * The base class of all evaluation strategies. A strategy walks from the initial state of a
 * technical system through time: it asks for the possible steps from a state, decides for one
 * of them and finally adds the reached state to the results of the evaluation process.
 */
public abstract class AbstractEvaluationStrategy {

	/**
	 * The controller of the option model this strategy evaluates.
	 */
	protected OptionModelController optionModelController;

	/**
	 * Only read to stamp the calculation time on result schedules; while it is null, no time is
	 * set.
	 */
	private EvaluationThread evaluationThread;
	/**
	 * Volatile because the stop request comes from a different thread than the one running the
	 * search, so the write becomes visible to the loop in walkFromInitialState on its next check.
	 */
	private volatile boolean stopEvaluation;
	/**
	 * Fetched lazily from the evaluation process and then kept. If the process later drops its
	 * graph, this strategy keeps adding to the graph it got first, unless setGraphForDeltaCosts
	 * replaces it.
	 */
	private EvaluationGraph graphForDeltaCosts;
	/**
	 * Cache of calculations by class name; a null result from the controller is stored too, so a
	 * class that can not be created is tried only once.
	 */
	private HashMap<String, AbstractOptionModelCalculation> calculations = new HashMap<String, AbstractOptionModelCalculation>();

	/**
	 * Constructor of a strategy.
	 * @param optionModelController the controller of the option model to evaluate
	 */
	public AbstractEvaluationStrategy(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}

	/**
	 * The search of the strategy, called by {@link #executeEvaluation()}.
	 */
	public abstract void runEvaluation();

	/**
	 * @return The strategy specific tool bar elements, may be null.
	 */
	public abstract Vector<JComponent> getCustomToolBarElements();

	/**
	 * Runs the whole evaluation on the calling thread and returns when it has finished or was stopped.
	 */
	public void executeEvaluation() {
		// The flag is cleared before the search starts, so a stop requested before this call is
		// discarded and the same strategy object can run again after a stop.
		this.stopEvaluation = false;
		this.runEvaluation();
	}

	public void setEvaluationThread(EvaluationThread evaluationThread) {
		this.evaluationThread = evaluationThread;
	}

	/**
	 * Asks the strategy to stop its evaluation.
	 */
	public void stopEvaluation() {
		this.stopEvaluation = true;
	}
	public boolean isStopEvaluation() {
		return stopEvaluation;
	}

	/**
	 * Prints a message of the strategy, errors to the error stream.
	 * @param message the message
	 * @param isError true for an error or a warning
	 */
	public void print(String message, boolean isError) {
		// The simple class name as prefix tells apart the output of several strategies running at
		// once.
		String text = "[" + this.getClass().getSimpleName() + "] " + message;
		if (isError) {
			System.err.println(text);
		} else {
			System.out.println(text);
		}
	}

	/**
	 * @return The evaluation process of the controller of this strategy.
	 */
	public EvaluationProcess getEvaluationProcess() {
		return optionModelController.getEvaluationProcess();
	}

	/**
	 * @return The calculation of the option model.
	 */
	public AbstractOptionModelCalculation getOptionModelCalculation() {
		return optionModelController.getOptionModelCalculation();
	}

	/**
	 * @return The SI prefix of new energy flows and cumulated energy amounts.
	 */
	public EnergyUnitFactorPrefixSI getDefaultSIPrefix() {
		// Kilo, so the zero flows in getEnergyFlow come out in kW and every result of
		// getEnergyAmount in kWh.
		return EnergyUnitFactorPrefixSI.KILO_K_3;
	}

	/**
	 * @return The evaluated initial state of the evaluation process.
	 */
	public TechnicalSystemStateEvaluation getInitialTechnicalSystemStateEvaluation() {
		return getEvaluationProcess().getInitialTechnicalSystemStateEvaluation();
	}

	protected EvaluationGraph getGraphForDeltaCosts() {
		if (graphForDeltaCosts == null) {
			graphForDeltaCosts = getEvaluationProcess().getGraphForDeltaCosts();
		}
		return graphForDeltaCosts;
	}
	protected void setGraphForDeltaCosts(EvaluationGraph graphForDeltaCosts) {
		this.graphForDeltaCosts = graphForDeltaCosts;
	}

	/**
	 * Creates a result schedule for the final state of an evaluation and adds it to the results
	 * of the evaluation process.
	 * 
	 * @param tsse the final state, whose parents lead back to the initial state
	 * @return The result schedule.
	 */
	public Schedule addStateToResults(TechnicalSystemStateEvaluation tsse) {
		Schedule schedule = new Schedule();
		schedule.setStrategyClass(this.getClass().getName());
		if (evaluationThread != null) {
			schedule.setCalculationTime(evaluationThread.getExecutionTime());
		}
		schedule.setTechnicalSystemStateEvaluation(tsse);
		getEvaluationProcess().addEvaluationResult(schedule);
		return schedule;
	}

	/**
	 * Returns every possible step from the given state: the switch to the next state of each
	 * transition whose time range holds the time spent in the state, and staying in the state
	 * while that time is below its largest maximum. Steps that would leave a storage range are
	 * left out.
	 * 
	 * @param tsse the evaluated state to start from
	 * @return A new vector of steps, empty if there is none.
	 */
	public Vector<TechnicalSystemStateDeltaEvaluation> getAllDeltaEvaluationsStartingFromTechnicalSystemState(TechnicalSystemStateEvaluation tsse) {
		Vector<TechnicalSystemStateDeltaEvaluation> deltaEvaluations = new Vector<TechnicalSystemStateDeltaEvaluation>();
		// Time from the global time of the state to the evaluation end time, in milliseconds; at
		// or after the end time no step is offered.
		long timeLeft = getEvaluationProcess().getEndTime() - tsse.getGlobalTime();
		TechnicalInterfaceConfiguration tic = optionModelController.getTechnicalInterfaceConfiguration(tsse.getConfigID());
		State state = optionModelController.getState(tic, tsse.getStateID());
		if (state == null || timeLeft <= 0) {
			return deltaEvaluations;
		}
		// Sums the consecutive segments spent in this state, so a state held over several steps is
		// judged on its whole dwell time, not only on its last segment.
		long timeInState = getTimeInState(tsse);
		for (StateTransition stateTransition : state.getStateTransitions()) {
			// A transition is open only while the dwell time lies in the closed range [minimum,
			// maximum]. For example, with a range of 1000 to 5000 ms, 3000 ms spent allows it and
			// 6000 ms spent does not.
			if (getMinimum(stateTransition) <= timeInState && timeInState <= getMaximum(stateTransition)) {
				State nextState = optionModelController.getState(tic, stateTransition.getNextStateID());
				if (nextState != null) {
					// A switch starts the next state with zero time in it, so its first segment is
					// cut at that state's nearest transition bound.
					addDeltaEvaluation(deltaEvaluations, tsse, tic, nextState, 0, timeLeft);
				}
			}
		}
		// Staying is offered in a state without transitions, where it is the only way on, or while
		// the dwell time is below the state duration value from the controller.
		if (state.getStateTransitions().isEmpty() || timeInState < optionModelController.getStateDuration(state).getValue()) {
			// Staying passes on the dwell time, so the new segment ends at the next transition
			// bound above it.
			addDeltaEvaluation(deltaEvaluations, tsse, tic, state, timeInState, timeLeft);
		}
		return deltaEvaluations;
	}

	/**
	 * Returns the state that the step leads to.
	 * 
	 * @param tsse the evaluated state the step starts from
	 * @param deltaEvaluation the step
	 * @return The next evaluated state, or null if the step does not start from the given state.
	 */
	public TechnicalSystemStateEvaluation getNextTechnicalSystemStateEvaluation(TechnicalSystemStateEvaluation tsse, TechnicalSystemStateDeltaEvaluation deltaEvaluation) {
		TechnicalSystemStateEvaluation tsseNext = deltaEvaluation.getTechnicalSystemStateEvaluation();
		// The identity check on the parent rejects a step derived from a different segment, even
		// one that holds equal values.
		if (tsseNext == null || tsseNext.getParent() != tsse) {
			return null;
		}
		return tsseNext;
	}

	/**
	 * Walks from the initial state: takes the step with the lowest resulting costs, the first of
	 * equal ones, until the end time is reached, no step is left or the evaluation is stopped.
	 * 
	 * @return The reached state, or null without an initial state (the configuration error is printed).
	 */
	protected TechnicalSystemStateEvaluation walkFromInitialState() {
		TechnicalSystemStateEvaluation tsse = this.getInitialTechnicalSystemStateEvaluation();
		// Without an initial state, the reason given by hasConfigurationErrors is printed to the
		// error stream.
		if (tsse == null) {
			this.print(this.getEvaluationProcess().hasConfigurationErrors(), true);
			return null;
		}
		long endTime = this.getEvaluationProcess().getEndTime();
		// Each segment lasts at least 1 ms (see getSegmentDuration), so global time grows with
		// every step and the loop ends at the latest at the end time.
		while (this.isStopEvaluation() == false && tsse.getGlobalTime() < endTime) {
			TechnicalSystemStateDeltaEvaluation deltaSelected = null;
			for (TechnicalSystemStateDeltaEvaluation delta : this.getAllDeltaEvaluationsStartingFromTechnicalSystemState(tsse)) {
				// The strict comparison keeps the first of equal costs. Ties therefore go by the
				// order in which steps are added: transitions first, staying last.
				if (deltaSelected == null || delta.getTechnicalSystemStateEvaluation().getResultingCosts() < deltaSelected.getTechnicalSystemStateEvaluation().getResultingCosts()) {
					deltaSelected = delta;
				}
			}
			TechnicalSystemStateEvaluation tsseNext = deltaSelected == null ? null : this.getNextTechnicalSystemStateEvaluation(tsse, deltaSelected);
			// With no step at all, for example when every option would leave a storage range, the
			// walk ends before the end time and the state reached so far is returned.
			if (tsseNext == null) {
				break;
			}
			tsse = tsseNext;
		}
		return tsse;
	}

	/**
	 * @return The time spent in the state so far: the state times of the consecutive segments in the same state.
	 */
	private long getTimeInState(TechnicalSystemStateEvaluation tsse) {
		long timeInState = tsse.getStateTime();
		TechnicalSystemStateEvaluation tssePrevious = tsse.getParent();
		// Only parents with the same state ID and configuration ID count; the first parent in
		// another state, or a missing parent, ends the sum. For example, segments of 300 and 200
		// ms in state A after a segment in B give 500 ms.
		while (tssePrevious != null && tssePrevious.getStateID() != null && tssePrevious.getStateID().equals(tsse.getStateID())
				&& tssePrevious.getConfigID() != null && tssePrevious.getConfigID().equals(tsse.getConfigID())) {
			timeInState += tssePrevious.getStateTime();
			tssePrevious = tssePrevious.getParent();
		}
		return timeInState;
	}

	private long getMinimum(StateTransition stateTransition) {
		return optionModelController.getDurationInMilliseconds(stateTransition.getMinDuration());
	}
	private long getMaximum(StateTransition stateTransition) {
		return optionModelController.getMaxDurationInMilliseconds(stateTransition);
	}

	/**
	 * @return The duration of a new segment in the state: until the next minimum or maximum above the time spent, at most the time left.
	 */
	private long getSegmentDuration(State state, long timeInState, long timeLeft) {
		// Segments are cut at every transition bound still ahead, so no minimum or maximum is
		// skipped between two decisions.
		long duration = timeLeft;
		for (StateTransition stateTransition : state.getStateTransitions()) {
			for (long point : new long[] { getMinimum(stateTransition), getMaximum(stateTransition) }) {
				// Bounds at or below the dwell time are already passed and are ignored. Because
				// only points strictly above it count and timeLeft is positive, the duration is at
				// least 1 ms. For example, 3000 ms spent, bounds 1000 and 5000 and 10000 ms left
				// give a duration of 2000.
				if (point > timeInState && point - timeInState < duration) {
					duration = point - timeInState;
				}
			}
		}
		return duration;
	}

	/**
	 * Evaluates a new segment in the given state after tsse and adds it as a step, unless it
	 * would leave a storage range. The step is also added to the graph for delta costs.
	 */
	private void addDeltaEvaluation(Vector<TechnicalSystemStateDeltaEvaluation> deltaEvaluations, TechnicalSystemStateEvaluation tsse, TechnicalInterfaceConfiguration tic, State state, long timeInState, long timeLeft) {
		// A null segment means a storage range would be left, so the step is neither offered nor
		// put into the graph.
		TechnicalSystemStateEvaluation tsseNext = createTechnicalSystemStateEvaluation(tsse, tic, state, timeInState, getSegmentDuration(state, timeInState, timeLeft));
		if (tsseNext != null) {
			TechnicalSystemStateDeltaEvaluation deltaEvaluation = new TechnicalSystemStateDeltaEvaluation(tsseNext);
			deltaEvaluations.add(deltaEvaluation);
			EvaluationGraph graph = getGraphForDeltaCosts();
			// addGraphNode returns the node already stored under the same key, so the edge links
			// existing nodes when the source segment was added before.
			EvaluationGraphNode sourceNode = graph.addGraphNode(new EvaluationGraphNode(optionModelController, graph, tsse));
			EvaluationGraphNode destinNode = graph.addGraphNode(new EvaluationGraphNode(optionModelController, graph, tsseNext));
			graph.addGraphEdge(new EvaluationGraphEdge(graph, sourceNode, destinNode, deltaEvaluation));
		}
	}

	/**
	 * Creates the evaluated segment in the state after tsse, with its flows, cumulated energy
	 * amounts, costs, storage loads and losses.
	 * 
	 * @return The new segment, or null if a storage load would leave its range.
	 */
	private TechnicalSystemStateEvaluation createTechnicalSystemStateEvaluation(TechnicalSystemStateEvaluation tsse, TechnicalInterfaceConfiguration tic, State state, long timeInState, long duration) {
		TechnicalSystemStateEvaluation tsseNext = new TechnicalSystemStateEvaluation();
		tsseNext.setConfigID(tsse.getConfigID());
		tsseNext.setStateID(state.getStateID());
		// The state time holds only this segment's duration; the dwell time before it lives in the
		// parents.
		tsseNext.setGlobalTime(tsse.getGlobalTime() + duration);
		tsseNext.setStateTime(duration);
		tsseNext.getIOlist().addAll(SerialClone.clone(new ArrayList<FixedVariable>(tsse.getIOlist())));
		tsseNext.setParent(tsse);

		CostModel costModel = optionModelController.getCostModel();
		double costsOfInterfaces = 0;
		for (TechnicalInterface ti : tic.getTechnicalInterfaces()) {
			// The flow is looked up with the dwell time at the start of the segment, which selects
			// the point used for a measured flow.
			EnergyFlowInWatt energyFlow = getEnergyFlow(optionModelController.getEnergyFlow(state, ti.getInterfaceID()), tsseNext, ti, timeInState);
			EnergyAmount energy = getEnergyAmount(UnitConverter.convertEnergyFlowToWatt(energyFlow), duration);

			// Cumulated energy and costs continue from the parent's usage of the same interface;
			// without one, they start from this segment's energy and 0 costs.
			UsageOfInterfaces uoiPrevious = optionModelController.getUsageOfInterfaces(tsse.getUsageOfInterfaces(), ti.getInterfaceID());
			UsageOfInterfaces uoi = new UsageOfInterfaces();
			uoi.setInterfaceID(ti.getInterfaceID());
			uoi.setEnergyCarrier(ti.getEnergyCarrier());
			uoi.setEnergyFlow(energyFlow);
			EnergyAmount energyCumulated = uoiPrevious == null ? null : uoiPrevious.getEnergyAmountCumulated();
			uoi.setEnergyAmountCumulated(optionModelController.sumUpEnergyAmounts(energy, energyCumulated));
			// The price is taken at the start time of the segment and multiplied by the energy
			// converted to the prefix and time unit of the cost model, so the whole segment is
			// priced at one point in time.
			double costs = getPrice(costModel, ti, tsse.getGlobalTime()) * UnitConverter.convertEnergyAmount(energy, costModel.getSIPrefix(), costModel.getTimeUnit());
			uoi.setCostsCumulated((uoiPrevious == null ? 0 : uoiPrevious.getCostsCumulated()) + costs);
			tsseNext.getUsageOfInterfaces().add(uoi);
			// Adds each interface's cumulated costs, not only this segment's, so the resulting
			// costs hold all costs since the initial state.
			costsOfInterfaces += uoi.getCostsCumulated();

			if (ti instanceof StorageInterface) {
				StorageInterface si = (StorageInterface) ti;
				StorageLoads storageLoadsPrevious = optionModelController.getStorageLoads(tsse, ti.getInterfaceID());
				// Without a load in the parent, the storage interface's current load is the start.
				// The segment energy is added with its sign, so a negative flow lowers the load.
				EnergyAmount loadPrevious = storageLoadsPrevious == null ? si.getCurrentLoad() : storageLoadsPrevious.getStorageLoad();
				EnergyAmount load = optionModelController.sumUpEnergyAmounts(loadPrevious, energy);
				// The capacity is converted into the unit of the load before comparing. Without a
				// capacity it counts as 0, so only a load of exactly 0 is then accepted.
				double capacity = si.getCapacity() == null ? 0 : UnitConverter.convertEnergyAmount(si.getCapacity(), load.getSIPrefix(), load.getTimeUnit());
				// One storage outside [0, capacity] discards the whole segment, even though usages
				// of other interfaces were already added to it.
				if (load.getValue() < 0 || load.getValue() > capacity) {
					return null;
				}
				optionModelController.getOrCreateStorageLoads(tsseNext, ti.getInterfaceID()).setStorageLoad(load);
			}
		}

		AbstractOptionModelCalculation calculation = getOptionModelCalculation();
		// Losses need the option model calculation; without it, or without a loss flow, nothing is
		// added to the parent's cumulated losses.
		EnergyFlowInWatt lossesFlow = calculation == null ? null : calculation.getEnergyFlowForLosses(tsseNext);
		EnergyAmount losses = lossesFlow == null ? null : getEnergyAmount(UnitConverter.convertEnergyFlowToWatt(lossesFlow), duration);
		tsseNext.setEnergyLosses(optionModelController.sumUpEnergyAmounts(tsse.getEnergyLosses(), losses));

		// State costs are cumulated like interface costs: the parent's total plus what the state
		// cost calculation returns for this segment.
		double stateCosts = tsse.getStateCosts();
		AbstractOptionModelCalculation stateCostCalculation = getStateCostCalculation(costModel);
		if (stateCostCalculation != null) {
			stateCosts += stateCostCalculation.getStateCosts(tsseNext);
		}
		tsseNext.setStateCosts(stateCosts);
		// These resulting costs are the value walkFromInitialState compares.
		tsseNext.setResultingCosts(stateCosts + costsOfInterfaces);
		return tsseNext;
	}

	/**
	 * @return The calculation class of the state cost function, or null if none is set.
	 */
	private AbstractOptionModelCalculation getStateCostCalculation(CostModel costModel) {
		return costModel.getStateCostFunction() == null ? null : getCalculation(costModel.getStateCostFunction().getCalculationClass());
	}

	/**
	 * @return The energy of a flow in watt over a duration in milliseconds, in the default SI prefix and hours.
	 */
	private EnergyAmount getEnergyAmount(double energyFlowInWatt, long durationMillis) {
		EnergyAmount energyAmount = new EnergyAmount();
		// Watt times milliseconds gives W·ms before conversion. For example, 2000 W over 3 600 000
		// ms is 7.2e9 W·ms, which is 2 kWh.
		energyAmount.setValue(energyFlowInWatt * durationMillis);
		energyAmount.setSIPrefix(EnergyUnitFactorPrefixSI.NONE_0);
		energyAmount.setTimeUnit(TimeUnit.MILLISECOND_MS);
		EnergyAmount converted = new EnergyAmount();
		converted.setSIPrefix(getDefaultSIPrefix());
		converted.setTimeUnit(TimeUnit.HOUR_H);
		converted.setValue(UnitConverter.convertEnergyAmount(energyAmount, converted.getSIPrefix(), converted.getTimeUnit()));
		return converted;
	}

	/**
	 * @return The energy flow of the state for the interface: a fixed, a calculated or a measured one, 0 W if there is none.
	 */
	private EnergyFlowInWatt getEnergyFlow(AbstractEnergyFlow abstractEnergyFlow, TechnicalSystemStateEvaluation tsse, TechnicalInterface ti, long timeInState) {
		EnergyFlowInWatt energyFlow = null;
		// A fixed flow in watt is copied, so the segment does not share the object of the state
		// definition; any other fixed flow is asked from the option model calculation.
		if (abstractEnergyFlow instanceof EnergyFlow) {
			if (((EnergyFlow) abstractEnergyFlow).getEnergyFlow() instanceof EnergyFlowInWatt) {
				energyFlow = optionModelController.copyEnergyFlowInWatt((EnergyFlowInWatt) ((EnergyFlow) abstractEnergyFlow).getEnergyFlow());
			} else if (getOptionModelCalculation() != null) {
				energyFlow = getOptionModelCalculation().getEnergyFlow(EnergyFlowType.EnergyFlow, tsse, ti, false);
			}
		} else if (abstractEnergyFlow instanceof EnergyFlowMeasured) {
			energyFlow = optionModelController.getEnergyFlowInWattForEnergyFlowMeasuredAtRelativeTime((EnergyFlowMeasured) abstractEnergyFlow, timeInState);
		}
		// Falling back to a zero flow keeps every interface present in the usages, so cumulated
		// values and storage loads carry on into the next segment.
		if (energyFlow == null) {
			energyFlow = new EnergyFlowInWatt();
			energyFlow.setValue(0);
			energyFlow.setSIPrefix(getDefaultSIPrefix());
		}
		return energyFlow;
	}

	/**
	 * @return The calculation of the class (of the state cost function or of a calculated cost function), created once per strategy, or null if it can not be created.
	 */
	private AbstractOptionModelCalculation getCalculation(String className) {
		// containsKey is used rather than a null check, so a failed creation is cached as null and
		// not repeated.
		if (calculations.containsKey(className) == false) {
			calculations.put(className, optionModelController.createOptionModelCalculation(className));
		}
		return calculations.get(className);
	}

	/**
	 * @return The price of the cost function for the carrier and direction of the interface at the point in time (a calculated one asks its calculation class), 0 if there is none.
	 */
	private double getPrice(CostModel costModel, TechnicalInterface ti, long pointInTime) {
		AbstractCostFunction abstractCostFunction = optionModelController.getCostFunctionAbstract(costModel, ti.getEnergyCarrier(), ti.getConnectivity());
		if (abstractCostFunction instanceof CostFunctionCalculated) {
			AbstractOptionModelCalculation calculation = getCalculation(((CostFunctionCalculated) abstractCostFunction).getCalculationClass());
			return calculation == null ? 0 : calculation.getPrice(ti, pointInTime);
		}
		if (abstractCostFunction instanceof CostFunction == false || ((CostFunction) abstractCostFunction).getCostsByTimeSeries().isEmpty()) {
			return 0;
		}
		CostFunction costFunction = (CostFunction) abstractCostFunction;
		List<CostsByTime> series = costFunction.getCostsByTimeSeries();
		// The controller first maps the point in time using the first and last times of the
		// series, which handles data repetition; the loop below treats the series as ordered by
		// time.
		pointInTime = optionModelController.getPointInTimeForDataRepetition(pointInTime, series.get(0).getPointInTime(), series.get(series.size() - 1).getPointInTime());
		CostsByTime before = series.get(0);
		for (CostsByTime costsByTime : series) {
			if (costsByTime.getPointInTime() > pointInTime) {
				// A step series keeps the value of the last point at or before the time, and a
				// time before the first point gets the first value. For example, with points 0→10
				// and 100→20 at time 50, a step series gives 10 and linear interpolation gives 15.
				if (costFunction.isStepSeries() || before.getPointInTime() > pointInTime) {
					return before.getCostValue();
				}
				return GlobalInfo.interpolateLinearOverTime(before.getPointInTime(), before.getCostValue(), costsByTime.getPointInTime(), costsByTime.getCostValue(), pointInTime);
			}
			before = costsByTime;
		}
		// After the last point, its value holds.
		return before.getCostValue();
	}

}
