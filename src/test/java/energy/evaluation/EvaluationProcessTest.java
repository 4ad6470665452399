/*
 * Builds a two-state electric system with fixed stay times and a constant price. It then runs the
 * system through the evaluation process, which evaluates on its own thread and reports to
 * listeners, or calls the strategy directly. The tests walk the result's chain of parent
 * evaluations backwards to check states, stay times, cumulated energy and costs. They also check
 * the graphs, the storage-capacity limit on steps, stopping a run and the configuration error
 * messages. createController is public so that the view tests can reuse the same system.
 */
package energy.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import energy.OptionModelController;
import energy.optionModel.Connectivity;
import energy.optionModel.CostFunction;
import energy.optionModel.CostModel;
import energy.optionModel.CostsByTime;
import energy.optionModel.Duration;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.Schedule;
import energy.optionModel.State;
import energy.optionModel.StateTransition;
import energy.optionModel.StorageInterface;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystem;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TechnicalSystemStateTime;
import energy.optionModel.TimeUnit;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * Evaluates technical systems through the evaluation process and the default strategy.
 */
public class EvaluationProcessTest {

	/**
	 * Fixed start of the evaluations in milliseconds; it is also the first point of the price
	 * series.
	 */
	public static final long START = 1_700_000_000_000L;
	/**
	 * One hour in milliseconds: 60 × 60 × 1000.
	 */
	public static final long HOUR = 3_600_000L;

	static Duration duration(long value, TimeUnit unit) {
		Duration duration = new Duration();
		duration.setValue(value);
		duration.setUnit(unit);
		return duration;
	}

	/**
	 * Registers the state in the configuration before returning it, with one flow in kW on the
	 * given interface.
	 */
	static State state(TechnicalInterfaceConfiguration tic, String stateID, String interfaceID, double kiloWatt) {
		State state = new State();
		state.setStateID(stateID);
		EnergyFlow energyFlow = new EnergyFlow();
		energyFlow.setInterfaceID(interfaceID);
		EnergyFlowInWatt efiw = new EnergyFlowInWatt();
		efiw.setValue(kiloWatt);
		efiw.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
		energyFlow.setEnergyFlow(efiw);
		state.getEnergyFlows().add(energyFlow);
		tic.getSystemStates().add(state);
		return state;
	}

	/**
	 * Equal min and max durations make the stay time in a state fixed; a range leaves the strategy
	 * a choice.
	 */
	static void transition(State state, String nextStateID, Duration min, Duration max) {
		StateTransition stateTransition = new StateTransition();
		stateTransition.setNextStateID(nextStateID);
		stateTransition.setMinDuration(min);
		stateTransition.setMaxDuration(max);
		state.getStateTransitions().add(stateTransition);
	}

	/**
	 * A: 2 kW for exactly 1 h, then B: 0 W for exactly 2 h, then A again; the price is 0.25 per kWh.
	 */
	public static OptionModelController createController(long aMinutes, long bMinutes, long endTime) {
		// A and B stay for exactly aMinutes and bMinutes. The evaluation runs from START in state
		// A to endTime.
		TechnicalSystem ts = new TechnicalSystem();
		ts.setSystemID("Boiler");
		TechnicalInterfaceConfiguration tic = new TechnicalInterfaceConfiguration();
		tic.setConfigID("IC");
		TechnicalInterface ti = new TechnicalInterface();
		ti.setInterfaceID("E1");
		ti.setEnergyCarrier(EnergyCarrier.ELECTRICITY);
		ti.setConnectivity(Connectivity.INPUT);
		tic.getTechnicalInterfaces().add(ti);
		State a = state(tic, "A", "E1", 2);
		State b = state(tic, "B", "E1", 0);
		transition(a, "B", duration(aMinutes, TimeUnit.MINUTE_MIN), duration(aMinutes, TimeUnit.MINUTE_MIN));
		transition(b, "A", duration(bMinutes, TimeUnit.MINUTE_MIN), duration(bMinutes, TimeUnit.MINUTE_MIN));
		ts.getInterfaceConfigurations().add(tic);

		OptionModelController omc = new OptionModelController();
		omc.setTechnicalSystem(ts);
		CostModel costModel = omc.getCostModel();
		// Cost model units are kWh, so the price of 0.25 is per kWh.
		costModel.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
		costModel.setTimeUnit(TimeUnit.HOUR_H);
		CostFunction costFunction = new CostFunction();
		CostsByTime price = new CostsByTime();
		// The only point of the series, so the price of 0.25 holds from START on.
		price.setPointInTime(START);
		price.setCostValue(0.25);
		costFunction.getCostsByTimeSeries().add(price);
		CostModel.CostFunctions cfSetting = new CostModel.CostFunctions();
		cfSetting.setEnergyCarrier(EnergyCarrier.ELECTRICITY);
		cfSetting.setDirection(Connectivity.INPUT);
		cfSetting.setCostFunction(costFunction);
		costModel.getCostFunctions().add(cfSetting);

		// The first entry of the evaluation state list is the start state, and a later entry
		// carries the end time; namesTheMissingStartState removes index 0 to get the missing-start
		// error.
		TechnicalSystemState initialState = new TechnicalSystemState();
		initialState.setGlobalTime(START);
		initialState.setConfigID("IC");
		initialState.setStateID("A");
		TechnicalSystemStateTime endState = new TechnicalSystemStateTime();
		endState.setGlobalTime(endTime);
		omc.getEvaluationSettings().getEvaluationStateList().add(initialState);
		omc.getEvaluationSettings().getEvaluationStateList().add(endState);
		return omc;
	}

	private static void waitUntilFinished(EvaluationProcess process) throws InterruptedException {
		// Polls for at most 10 s; the assertion then fails if the evaluation is still running.
		long timeout = System.currentTimeMillis() + 10000;
		while (process.isRunning() && System.currentTimeMillis() < timeout) {
			Thread.sleep(10);
		}
		assertFalse(process.isRunning());
	}

	/**
	 * Records what an evaluation process tells its listeners.
	 */
	static class RecordingListener implements EvaluationProcessListener {
		/**
		 * Vector's methods are synchronized, because the evaluation thread adds results while the
		 * test thread reads them.
		 */
		Vector<Schedule> results = new Vector<Schedule>();
		boolean executed;
		@Override
		public void setEvaluationExecuted(boolean bEvaluationExecuted) {
			executed = bEvaluationExecuted;
		}
		@Override
		public void addEvaluationResult(Schedule evaluationResult) {
			results.add(evaluationResult);
		}
		@Override
		public void removeEvaluationResult(Schedule evaluationResult) {
			results.remove(evaluationResult);
		}
		@Override
		public void resetEvaluationResults() {
			results.clear();
		}
	}

	@Test
	public void evaluatesATechnicalSystemWithTheDefaultStrategy() throws InterruptedException {
		// Six hours give four segments: A 1 h, B 2 h, A 1 h, B 2 h.
		OptionModelController omc = createController(60, 120, START + 6 * HOUR);
		EvaluationProcess process = omc.getEvaluationProcess();
		// Null means the process found no configuration error.
		assertNull(process.hasConfigurationErrors());
		RecordingListener listener = new RecordingListener();
		process.addEvaluationProcessListener(listener);

		process.startEvaluation();
		waitUntilFinished(process);

		assertTrue(listener.executed);
		assertEquals(1, listener.results.size());
		Schedule schedule = process.getEvaluationResults().getSchedules().get(0);
		assertSame(schedule, listener.results.get(0));
		assertEquals(DefaultEvaluationStrategy.class.getName(), schedule.getStrategyClass());

		TechnicalSystemStateEvaluation tsse = schedule.getTechnicalSystemStateEvaluation();
		assertEquals(START + 6 * HOUR, tsse.getGlobalTime());
		// 2 kW for 1 h in each of the two A segments gives 4 kWh, and 4 kWh × 0.25 = 1.0.
		assertEquals(4.0, tsse.getUsageOfInterfaces().get(0).getEnergyAmountCumulated().getValue(), 1e-9);
		assertEquals(1.0, tsse.getUsageOfInterfaces().get(0).getCostsCumulated(), 1e-9);
		assertEquals(1.0, tsse.getResultingCosts(), 1e-9);
		// Listed from the final evaluation backwards. The state time is the length of the segment
		// that ends at that evaluation.
		String[] states = { "B", "A", "B", "A" };
		long[] hours = { 2, 1, 2, 1 };
		for (int i = 0; i < states.length; i++) {
			assertEquals(states[i], tsse.getStateID());
			assertEquals(hours[i] * HOUR, tsse.getStateTime());
			tsse = tsse.getParent();
		}
		// After four parents the walk reaches the process's initial evaluation, which is the root
		// of the chain.
		assertSame(process.getInitialTechnicalSystemStateEvaluation(), tsse);
		assertEquals(START, tsse.getGlobalTime());
		assertNull(tsse.getParent());
		// --- The initial state carries the units of the later ones: kWh and kW ---
		assertEquals("0.0 kWh", omc.getDisplayTextForEnergyAmount(tsse.getUsageOfInterfaces().get(0).getEnergyAmountCumulated(), 1));
		// Although nothing flowed yet, the initial evaluation already uses kWh and kW.
		assertEquals(EnergyUnitFactorPrefixSI.KILO_K_3, tsse.getUsageOfInterfaces().get(0).getEnergyFlow().getSIPrefix());
		assertFalse(process.getGraphForDeltaCosts().getGraphEdges().isEmpty());
		// Two nodes (A and B) and two edges (A to B and B to A) in the state variability graph.
		assertEquals(2, process.getGraphForStateVariability().getGraphNodes().size());
		assertEquals(2, process.getGraphForStateVariability().getGraphEdges().size());
		// An edge without a state has the key -1, as a node without one.
		assertEquals(-1, new EvaluationGraphEdge(process.getGraphForDeltaCosts(), null).getGraphEdgeKey());

		// A later edit of state A's flow leaves the result as it was.
		EnergyFlowInWatt resultFlow = schedule.getTechnicalSystemStateEvaluation().getParent().getUsageOfInterfaces().get(0).getEnergyFlow();
		// The result keeps its own flow value: setting state A's flow in the model to 5 kW
		// afterwards leaves the result at 2 kW.
		assertEquals(2.0, resultFlow.getValue(), 1e-9);
		((EnergyFlowInWatt) ((EnergyFlow) omc.getEnergyFlow(omc.getState(omc.getTechnicalInterfaceConfiguration("IC"), "A"), "E1")).getEnergyFlow()).setValue(5);
		assertEquals(2.0, resultFlow.getValue(), 1e-9);
	}

	@Test
	public void takesNoStepBeyondTheCapacityOfAStorage() {
		OptionModelController omc = createController(60, 120, START + 6 * HOUR);
		TechnicalInterfaceConfiguration tic = omc.getTechnicalInterfaceConfiguration("IC");
		// A heat storage of 3 kWh that state A fills.
		StorageInterface si = new StorageInterface();
		si.setInterfaceID("S1");
		si.setEnergyCarrier(EnergyCarrier.HEAT);
		EnergyAmount capacity = new EnergyAmount();
		capacity.setValue(3);
		capacity.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
		capacity.setTimeUnit(TimeUnit.HOUR_H);
		si.setCapacity(capacity);
		tic.getTechnicalInterfaces().add(si);
		// A fills the storage with 2 kW and may switch to B at any time within 3 h.
		State a = omc.getState(tic, "A");
		// Replaces the fixed 1 h transition with a range from 0 to 3 h, so the strategy may offer
		// both the switch and a full stay.
		a.getStateTransitions().clear();
		transition(a, "B", duration(0, TimeUnit.HOUR_H), duration(3, TimeUnit.HOUR_H));
		((EnergyFlow) a.getEnergyFlows().get(0)).setInterfaceID("S1");

		// The strategy is used directly, without starting the process thread.
		AbstractEvaluationStrategy strategy = omc.createEvaluationStrategy();
		TechnicalSystemStateEvaluation tsseInitial = strategy.getInitialTechnicalSystemStateEvaluation();
		// Staying in A for 3 h would load 6 kWh into 3 kWh: only the switch to B is offered.
		Vector<TechnicalSystemStateDeltaEvaluation> deltas = strategy.getAllDeltaEvaluationsStartingFromTechnicalSystemState(tsseInitial);
		// Staying in A for 3 h would store 2 kW × 3 h = 6 kWh, more than 3 kWh, so only the switch
		// remains.
		assertEquals(1, deltas.size());
		assertEquals("B", deltas.get(0).getTechnicalSystemStateEvaluation().getStateID());
		// For a delta starting from the given evaluation, the next evaluation is the delta's own
		// evaluation.
		assertSame(deltas.get(0).getTechnicalSystemStateEvaluation(), strategy.getNextTechnicalSystemStateEvaluation(tsseInitial, deltas.get(0)));

		// The interface holds this same capacity object, so the strategy sees the new 10 kWh, and
		// the 6 kWh stay fits.
		capacity.setValue(10);
		deltas = strategy.getAllDeltaEvaluationsStartingFromTechnicalSystemState(tsseInitial);
		assertEquals(2, deltas.size());
		TechnicalSystemStateEvaluation tsseStay = deltas.get(1).getTechnicalSystemStateEvaluation();
		// The second delta is the stay in A for the whole 3 h.
		assertEquals(3 * HOUR, tsseStay.getStateTime());
		// 2 kW × 3 h = 6 kWh loaded.
		assertEquals(6.0, omc.getStorageLoads(tsseStay, "S1").getStorageLoad().getValue(), 1e-9);
		// A step from another state is no valid next state.
		assertNull(strategy.getNextTechnicalSystemStateEvaluation(tsseStay, deltas.get(0)));
	}

	@Test
	public void stopsARunningEvaluation() throws InterruptedException {
		// One-minute steps over a hundred years keep the evaluation running until it is stopped.
		OptionModelController omc = createController(1, 1, START + 100L * 365 * 24 * HOUR);
		// Steps of one minute up to an end a hundred years later keep the process busy well past
		// the 200 ms wait.
		EvaluationProcess process = omc.getEvaluationProcess();
		process.startEvaluation();
		Thread.sleep(200);
		assertTrue(process.isRunning());
		process.stopEvaluation();
		waitUntilFinished(process);
		TechnicalSystemStateEvaluation tsseFinal = process.getEvaluationResults().getSchedules().get(0).getTechnicalSystemStateEvaluation();
		// A stopped run still delivers a schedule, ending before the end time.
		assertTrue(tsseFinal.getGlobalTime() < process.getEndTime());
	}

	@Test
	public void namesTheMissingStartState() {
		OptionModelController omc = createController(60, 120, START + 6 * HOUR);
		// Removes the start state and leaves only the end-time entry.
		omc.getEvaluationSettings().getEvaluationStateList().remove(0);
		assertEquals("No start state is defined in the evaluation settings.", omc.getEvaluationProcess().hasConfigurationErrors());
		assertTrue(omc.hasConfigurationErrors());
		omc.getEvaluationSettings().getEvaluationStateList().clear();
		TechnicalSystemState tss = new TechnicalSystemState();
		tss.setConfigID("IC");
		tss.setStateID("C");
		omc.getEvaluationSettings().getEvaluationStateList().add(tss);
		// The message names the state ID that configuration IC does not define.
		assertEquals("The state 'C' of the start state is not defined.", omc.getEvaluationProcess().hasConfigurationErrors());
	}

}
