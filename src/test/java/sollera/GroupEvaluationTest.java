/*
 * Evaluates groups through the group program's window, using the Swing helpers from
 * ScheduleProgramTest. Before each test, startProgram opens the frame and gives the group's own
 * system states A and B with no flows, plus an evaluation from START in A up to START + 6 h. As a
 * result, every flow in the group result comes from members. Members are either technical systems
 * or schedule lists, both built from EvaluationProcessTest's worked example with a chosen kW in
 * state A. Each test adds members from the tool bar, starts the group evaluation, waits for one
 * result row, and compares segments, cumulated energy and the member schedules kept for the
 * result. Other tests cover the summing of measured flows, a custom group strategy and the result
 * details window.
 */
package sollera;

import static energy.schedule.ScheduleProgramTest.doubleClickRow;
import static energy.schedule.ScheduleProgramTest.find;
import static energy.schedule.ScheduleProgramTest.findAll;
import static energy.schedule.ScheduleProgramTest.onEdt;
import static energy.schedule.ScheduleProgramTest.waitForWindow;
import static energy.schedule.ScheduleProgramTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;

import energy.OptionModelController;
import energy.evaluation.EvaluationProcessTest;
import energy.evaluation.gui.results.EvaluationDetailsJDesktop;
import energy.evaluation.gui.results.EvaluationDetailsJInternalFrame;
import energy.evaluation.gui.results.EvaluationResultPanel;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyMeasurement;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.GroupMember;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.State;
import energy.optionModel.StorageCapacity;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TechnicalSystemStateTime;
import energy.optionModel.persistence.TechnicalSystem_StorageHandler;
import energy.schedule.ScheduleController;
import energy.schedule.persistence.ScheduleList_StorageHandler;

import sollera.calculation.EnergyFlowsMeasuredGroup;
import sollera.calculation.EnergyFlowsMeasuredGroupMember;
import sollera.evaluation.DefaultGroupEvaluationStrategy;
import sollera.gui.GroupApplicationFrame;
import sollera.gui.GroupMainPanel;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Evaluates groups in the group program, as a user would.
 */
public class GroupEvaluationTest {

	/**
	 * Taken from EvaluationProcessTest so that the times match the worked example's states and
	 * schedules.
	 */
	private static final long START = EvaluationProcessTest.START;
	private static final long HOUR = EvaluationProcessTest.HOUR;

	/**
	 * Holds the member system files and schedule list files that the tests write and then open in
	 * the program.
	 */
	@TempDir
	Path tempDir;

	private GroupMainPanel mainPanel;
	private GroupController groupController;
	private OptionModelController groupOmc;

	/**
	 * Starts the group program; the group's own system gets the states A (exactly 1 h) and B
	 * (exactly 2 h) of the worked example, with no flows of their own, and a 6 h evaluation from A.
	 */
	@BeforeEach
	public void startProgram() throws Exception {
		// main opens the frame on its own, so the test waits for the window before reading its
		// panels.
		GroupApplicationFrame.main(new String[0]);
		GroupApplicationFrame frame = (GroupApplicationFrame) waitForWindow(w -> w instanceof GroupApplicationFrame);
		mainPanel = (GroupMainPanel) frame.getContentPane();
		groupController = mainPanel.getGroupController();
		groupOmc = groupController.getGroupOptionModelController();
		TechnicalInterfaceConfiguration groupConfiguration = groupOmc.getTechnicalSystem().getInterfaceConfigurations().get(0);
		// The states come from the worked example, but their flows are cleared. The group's own
		// system therefore adds nothing, and the result's flows are only the members' sum.
		for (State state : EvaluationProcessTest.createController(60, 120, 0).getTechnicalInterfaceConfiguration("IC").getSystemStates()) {
			state.getEnergyFlows().clear();
			groupConfiguration.getSystemStates().add(state);
		}
		// The evaluation starts at START in state A and ends at START + 6 h, which is two rounds
		// of A (1 h) and B (2 h).
		TechnicalSystemState start = new TechnicalSystemState();
		start.setGlobalTime(START);
		start.setConfigID(groupConfiguration.getConfigID());
		start.setStateID("A");
		TechnicalSystemStateTime end = new TechnicalSystemStateTime();
		end.setGlobalTime(START + 6 * HOUR);
		groupOmc.getEvaluationSettings().getEvaluationStateList().add(start);
		groupOmc.getEvaluationSettings().getEvaluationStateList().add(end);
	}

	@AfterEach
	public void closeProgram() throws Exception {
		// Every window is disposed on the event thread so that the next test's startProgram finds
		// only its own new frame.
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * Clicks the button with the tooltip, or else the first whose tooltip starts with the text.
	 */
	private void click(java.awt.Container container, String toolTipText) throws Exception {
		// An exact tooltip match is tried first. The prefix fallback finds buttons whose tooltip
		// carries extra text after the given words.
		AbstractButton button = find(container, AbstractButton.class, b -> toolTipText.equals(b.getToolTipText()));
		onEdt((button != null ? button : find(container, AbstractButton.class, b -> b.getToolTipText() != null && b.getToolTipText().startsWith(toolTipText)))::doClick);
	}

	/**
	 * Adds a technical system member and opens the worked example in its editor, drawing the given kW in A.
	 */
	private OptionModelController addWorkedExample(double kiloWatt) throws Exception {
		// Adding a member selects it, so the selected member read next is the one just added.
		click(mainPanel.getMainPanelToolBar(), "Add Technical System");
		GroupMember member = groupController.getSelectionModel().getSelectedGroupMember();
		OptionModelController memberOmc = groupController.getGroupTreeModel().getGroupTreeNodeObject(member).getGroupMemberOptionModelController();
		OptionModelController example = EvaluationProcessTest.createController(60, 120, START + 6 * HOUR);
		getFlowInA(example).setValue(kiloWatt);
		// The file is named after the network ID, so each member added in one test writes its own
		// file.
		File file = tempDir.resolve(member.getNetworkID() + ".xml").toFile();
		new TechnicalSystem_StorageHandler().saveModelAsFile(file, example.getTechnicalSystem());
		// The member's editor loads the saved system on the event thread, and from then on the
		// member uses the worked example with the given kW.
		onEdt(() -> memberOmc.loadTechnicalSystem(file, null));
		return memberOmc;
	}

	private static EnergyFlowInWatt getFlowInA(OptionModelController omc) {
		// Finds the flow of interface E1 in state A of configuration IC; it is cast to a flow in
		// watts, whose value the callers set.
		return (EnergyFlowInWatt) ((EnergyFlow) omc.getEnergyFlow(omc.getState(omc.getTechnicalInterfaceConfiguration("IC"), "A"), "E1")).getEnergyFlow();
	}

	private EvaluationResultPanel getGroupResultPanel() {
		return mainPanel.getMainPanel4GroupTechnicalSystem().getJPanelEvaluationView();
	}

	/**
	 * Starts the evaluation in the group's evaluation view and returns its result.
	 */
	private Schedule evaluateGroup() throws Exception {
		click(mainPanel.getMainPanelToolBar(), "Switch all System Views to Evaluation");
		click(getGroupResultPanel(), "Start Evaluation");
		JTable results = getGroupResultPanel().getEvaluationResultTable().getJTableSchedules();
		// Both conditions are needed: the process must have stopped, and the table must show
		// exactly one schedule before row 0 is read.
		waitUntil(() -> groupOmc.getEvaluationProcess().isRunning() == false && results.getRowCount() == 1);
		return (Schedule) results.getValueAt(0, 0);
	}

	/**
	 * @return The segments of the result from the first on: state ID, hours and flow in kW of each.
	 */
	private static List<String> getSegments(Schedule schedule) {
		List<String> segments = new ArrayList<String>();
		// The loop stops at the state without a parent, so the initial state is not listed.
		// Inserting at 0 puts the segments in time order. The hours come from an integer division
		// of the state time by HOUR.
		for (TechnicalSystemStateEvaluation tsse = schedule.getTechnicalSystemStateEvaluation(); tsse.getParent() != null; tsse = tsse.getParent()) {
			segments.add(0, tsse.getStateID() + " " + tsse.getStateTime() / HOUR + " h " + tsse.getUsageOfInterfaces().get(0).getEnergyFlow().getValue() + " kW");
		}
		return segments;
	}

	private static double getEnergyAmountCumulated(Schedule schedule) {
		return schedule.getTechnicalSystemStateEvaluation().getUsageOfInterfaces().get(0).getEnergyAmountCumulated().getValue();
	}

	/**
	 * @return The members' results kept for the group result, the one with the most energy first.
	 */
	private List<Schedule> getSubSchedules(Schedule result) {
		// Negating the cumulated energy sorts the sub-schedules in descending order, so the member
		// with the most energy comes first.
		return groupOmc.getEvaluationProcess().getSubSchedules(result).values().stream().sorted(Comparator.comparingDouble(s -> -getEnergyAmountCumulated(s))).toList();
	}

	@Test
	public void evaluatesTheMembersAndSumsUpTheirFlows() throws Exception {
		OptionModelController member2kW = addWorkedExample(2);
		OptionModelController member1kW = addWorkedExample(1);
		Schedule result = evaluateGroup();

		// In A, 2 kW + 1 kW gives 3.0 kW, and B draws nothing. Two rounds of 1 h in A give 3 × 1 ×
		// 2 = 6.0. The members give 2 × 1 × 2 = 4.0 and 1 × 1 × 2 = 2.0.
		assertEquals(List.of("A 1 h 3.0 kW", "B 2 h 0.0 kW", "A 1 h 3.0 kW", "B 2 h 0.0 kW"), getSegments(result));
		assertEquals(6.0, getEnergyAmountCumulated(result), 1e-9);
		Schedule result2kW = member2kW.getEvaluationProcess().getEvaluationResults().getSchedules().get(0);
		Schedule result1kW = member1kW.getEvaluationProcess().getEvaluationResults().getSchedules().get(0);
		assertEquals(4.0, getEnergyAmountCumulated(result2kW), 1e-9);
		assertEquals(2.0, getEnergyAmountCumulated(result1kW), 1e-9);
		// The group result keeps the members' own result objects, which the sorting orders 2 kW
		// before 1 kW.
		assertEquals(List.of(result2kW, result1kW), getSubSchedules(result));
	}

	/**
	 * Adds a schedule list member and opens a list with a result of the worked example for each of the kW in A.
	 */
	private ScheduleController addScheduleListMember(double... kiloWatts) throws Exception {
		// Each kW gets a full evaluation of the worked example, and all of its result schedules go
		// into one list, in the order of the arguments.
		ScheduleList scheduleList = new ScheduleList();
		for (double kiloWatt : kiloWatts) {
			OptionModelController example = EvaluationProcessTest.createController(60, 120, START + 6 * HOUR);
			getFlowInA(example).setValue(kiloWatt);
			example.getEvaluationProcess().startEvaluation();
			waitUntil(() -> example.getEvaluationProcess().isRunning() == false);
			scheduleList.getSchedules().addAll(example.getEvaluationProcess().getEvaluationResults().getSchedules());
		}
		File file = tempDir.resolve("example.som").toFile();
		new ScheduleList_StorageHandler().saveScheduleAsFile(file, scheduleList);
		click(mainPanel.getMainPanelToolBar(), "Add Technical System Schedule");
		GroupMember member = groupController.getSelectionModel().getSelectedGroupMember();
		ScheduleController scheduleController = groupController.getGroupTreeModel().getGroupTreeNodeObject(member).getGroupMemberScheduleController();
		// Loading on the event thread makes the schedule controller's list the one saved above,
		// which the tests then read back.
		onEdt(() -> scheduleController.loadScheduleList(file));
		return scheduleController;
	}

	@Test
	public void usesTheStatesOfAScheduleListMember() throws Exception {
		ScheduleController scheduleController = addScheduleListMember(2);
		Schedule result = evaluateGroup();
		// The schedule list member's single 2 kW schedule alone gives 2.0 kW in A and 2 × 1 × 2 =
		// 4.0 in all.
		assertEquals(List.of("A 1 h 2.0 kW", "B 2 h 0.0 kW", "A 1 h 2.0 kW", "B 2 h 0.0 kW"), getSegments(result));
		assertEquals(4.0, getEnergyAmountCumulated(result), 1e-9);
		assertEquals(List.of(scheduleController.getScheduleList().getSchedules().get(0)), getSubSchedules(result));
	}

	@Test
	public void readsTheStorageLoadsOfAScheduleListMemberAlsoAfterAnInterfaceWithoutOne() throws Exception {
		ScheduleController scheduleController = addScheduleListMember(2);
		// A heat interface H1 with a storage load of 5 is added to the initial state after E1,
		// which has no storage load. The reading must therefore go past an interface without one.
		TechnicalSystemStateEvaluation initial = scheduleController.getInitialTechnicalSystemStateEvaluation(scheduleController.getScheduleList().getSchedules().get(0));
		UsageOfInterfaces heat = new UsageOfInterfaces();
		heat.setInterfaceID("H1");
		heat.setEnergyCarrier(EnergyCarrier.HEAT);
		initial.getUsageOfInterfaces().add(heat);
		StorageLoads heatLoad = new StorageLoads();
		heatLoad.setInterfaceID("H1");
		heatLoad.setStorageLoad(new EnergyAmount());
		heatLoad.getStorageLoad().setValue(5);
		initial.getStorageLoads().add(heatLoad);
		// The list gets a storage capacity for each of electricity and heat, so both carriers
		// count as storages when the group's information is updated.
		for (EnergyCarrier carrier : List.of(EnergyCarrier.ELECTRICITY, EnergyCarrier.HEAT)) {
			StorageCapacity capacity = new StorageCapacity();
			capacity.setEnergyCarrier(carrier);
			capacity.setCapacity(new EnergyAmount());
			scheduleController.getScheduleList().getStorageCapacities().add(capacity);
		}
		// Recomputing the interfaces and storage information fills the root's storage load per
		// energy carrier, and heat must show the 5 set above.
		groupController.updateTechnicalInterfacesAndStorageInformation(null);
		GroupTreeNodeObject group = (GroupTreeNodeObject) groupController.getGroupTreeModel().getRootNode().getUserObject();
		assertEquals(5.0, group.getStorageLoadHash().get(EnergyCarrier.HEAT).getValue());
	}

	private static EnergyMeasurement measurement(long pointInTime, double value, EnergyUnitFactorPrefixSI prefix) {
		EnergyFlowInWatt flow = new EnergyFlowInWatt();
		flow.setValue(value);
		flow.setSIPrefix(prefix);
		EnergyMeasurement measurement = new EnergyMeasurement();
		measurement.setPointInTime(pointInTime);
		measurement.setEnergyFlow(flow);
		return measurement;
	}

	/**
	 * Adds a member under the root to the group, with one electricity flow of the measurements if there are any.
	 */
	private static void addMember(EnergyFlowsMeasuredGroup group, DefaultMutableTreeNode root, boolean stepSeries, EnergyMeasurement... measurements) {
		EnergyFlowMeasured efm = new EnergyFlowMeasured();
		efm.setStepSeries(stepSeries);
		efm.getMeasurments().addAll(List.of(measurements));
		EnergyFlowsMeasuredGroupMember member = new EnergyFlowsMeasuredGroupMember();
		// A member without measurements gets no flow at all, which tests that the summing skips an
		// empty member.
		if (measurements.length > 0) member.addEnergyFlowMeasured(efm, "E1", EnergyCarrier.ELECTRICITY);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		root.add(node);
		group.addEnergyFlowsMeasuredGroupMember(node, member);
	}

	@Test
	public void alignsMeasuredFlowsOfOtherPointsInTimeAndPrefixesAndSumsThem() {
		// The group is built for the span 0 to 300, which matches the points in time expected
		// below.
		EnergyFlowsMeasuredGroup group = new EnergyFlowsMeasuredGroup(groupOmc, 0, 300);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		EnergyUnitFactorPrefixSI watt = EnergyUnitFactorPrefixSI.NONE_0;
		addMember(group, root, true);
		addMember(group, root, true, measurement(100, 1, watt), measurement(200, 1, watt));
		// a point later than all known ones
		addMember(group, root, true, measurement(100, 2, watt), measurement(300, 2, watt));
		// a point earlier than all known ones, and none at the last known one
		addMember(group, root, true, measurement(0, 4, watt), measurement(200, 4, watt));
		// starts after the first known point; 1000 W and 3 kW give 2000 W between them
		addMember(group, root, false, measurement(100, 1000, watt), measurement(300, 3, EnergyUnitFactorPrefixSI.KILO_K_3));
		// The union of all points is 0, 100, 200 and 300. For step series, a value holds until the
		// next point and the first value also counts before it, so the three step members give 1 +
		// 2 + 4 = 7 everywhere. The linear member gives 1000 at 0 and 100, 2000 at 200 and 3000 at
		// 300, since 3 kW equals 3000 W. The sums are 1007, 1007, 2007 and 3007.
		EnergyFlowMeasured sum = group.sumUpEnergyFlowMeasuredByEnergyCarrier(root, EnergyCarrier.ELECTRICITY, "E1", watt);
		assertEquals(List.of(0L, 100L, 200L, 300L), group.getPointsInTimeVector());
		assertEquals(List.of(1007.0, 1007.0, 2007.0, 3007.0), sum.getMeasurments().stream().map(m -> m.getEnergyFlow().getValue()).toList());
	}

	/**
	 * A group strategy that evaluates the members step by step with the group, not before it, and
	 * decides for the last schedule of a list.
	 */
	public static class StepwiseLastScheduleStrategy extends DefaultGroupEvaluationStrategy {
		/**
		 * Loaded by its class name from the strategy combo box, so it must stay public and static
		 * with this constructor.
		 */
		public StepwiseLastScheduleStrategy(OptionModelController optionModelController) {
			super(optionModelController);
		}
		@Override
		public void runEvaluation() {
			// Walking from the initial state runs the member evaluations together with the group's
			// steps, and the single resulting state is added as the result.
			this.addStateToResults(this.walkFromInitialState());
		}
		@Override
		public Schedule meetDecisionForScheduleList(DefaultMutableTreeNode actualNode, GroupTreeNodeObject gtno, ScheduleList scheduleList) {
			// Always takes the last schedule. For a list built from 2 and 1 kW, that is the 1 kW
			// schedule.
			return scheduleList.getSchedules().get(scheduleList.getSchedules().size() - 1);
		}
	}

	@Test
	public void letsAGroupStrategyEvaluateMembersStepwiseAndDecideAmongSchedules() throws Exception {
		OptionModelController member2kW = addWorkedExample(2);
		ScheduleController scheduleController = addScheduleListMember(2, 1);
		click(mainPanel.getMainPanelToolBar(), "Switch all System Views to Evaluation");
		JComboBox<?> strategies = find(getGroupResultPanel(), JComboBox.class, c -> "Evaluation Strategy Class".equals(c.getToolTipText()));
		// The strategy is chosen by its class name, just as a user would type or pick it.
		onEdt(() -> strategies.setSelectedItem(StepwiseLastScheduleStrategy.class.getName()));
		Schedule result = evaluateGroup();
		// The technical system's 2 kW plus the list's last schedule at 1 kW gives 3.0 kW in A.
		assertEquals(List.of("A 1 h 3.0 kW", "B 2 h 0.0 kW", "A 1 h 3.0 kW", "B 2 h 0.0 kW"), getSegments(result));
		// Sorted by energy: the technical system's result (4.0) comes before the list's second
		// schedule (2.0).
		assertEquals(List.of(member2kW.getEvaluationProcess().getEvaluationResults().getSchedules().get(0), scheduleController.getScheduleList().getSchedules().get(1)), getSubSchedules(result));
	}

	@Test
	public void opensTheGroupResultWithTheMemberResultsAndSynchronisesTheirTabs() throws Exception {
		addWorkedExample(2);
		addWorkedExample(1);
		evaluateGroup();
		// Double-clicking the result row opens a details window, which holds a desktop of internal
		// frames.
		doubleClickRow(getGroupResultPanel().getEvaluationResultTable().getJTableSchedules(), 0);
		Window window = waitForWindow(w -> find(w, EvaluationDetailsJDesktop.class, d -> true) != null);
		List<EvaluationDetailsJInternalFrame> frames = findAll(window, EvaluationDetailsJInternalFrame.class);
		// There is one frame for the group and one for each member, in that order.
		assertEquals(List.of("Evaluation Details: Technical System Group", "Evaluation Details: Boiler", "Evaluation Details: Boiler"), frames.stream().map(f -> f.getTitle()).toList());

		// At first the tabs are synchronised, so selecting tab 2 in a member's frame also moves
		// the group's frame and the other member's frame to tab 2.
		onEdt(() -> frames.get(1).getJTabbedPaneResults().setSelectedIndex(2));
		assertEquals(List.of(2, 2, 2), frames.stream().map(f -> f.getJTabbedPaneResults().getSelectedIndex()).toList());
		// The button turns synchronising off, so afterwards selecting tab 4 in the group's frame
		// leaves the members' frames on tab 2.
		onEdt(find(window, AbstractButton.class, b -> "Synchronise Tabs".equals(b.getText()))::doClick);
		onEdt(() -> frames.get(0).getJTabbedPaneResults().setSelectedIndex(4));
		assertEquals(List.of(4, 2, 2), frames.stream().map(f -> f.getJTabbedPaneResults().getSelectedIndex()).toList());
	}

}
