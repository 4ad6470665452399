/*
 * Drives the evaluation settings view and the evaluation result view in a real Swing frame.
 * Buttons are found by their tool tip, table cells are edited through their editors, and dialogs
 * are awaited with the helpers of ScheduleProgramTest. Each test builds the worked-example system
 * with EvaluationProcessTest.createController, shows both views in tabs and acts as a user would.
 * It then checks the model, the result table, the graphs and the dialogs. Creating a JFrame needs
 * a display, so these tests cannot run headless.
 */
package energy.evaluation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static energy.schedule.ScheduleProgramTest.find;
import static energy.schedule.ScheduleProgramTest.onEdt;
import static energy.schedule.ScheduleProgramTest.waitForWindow;

import energy.OptionModelController;
import energy.evaluation.gui.results.EvaluationDetailsJDialog;
import energy.evaluation.gui.results.EvaluationResultPanel;
import energy.optionModel.Connectivity;
import energy.optionModel.CostsByTime;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.Schedule;
import energy.optionModel.SystemVariableDefinitionInteger;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.gui.EvaluationSettingsPanel;
import energy.optionModel.gui.imaging.ConfigurableFileFilter;
import energy.schedule.ScheduleProgramTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The evaluation settings view and the evaluation view of the editor, used as a user would.
 */
public class EvaluationViewTest {

	/**
	 * The same constants as the process tests, so times line up with the price series in
	 * createController.
	 */
	static final long START = EvaluationProcessTest.START;
	static final long HOUR = EvaluationProcessTest.HOUR;

	/**
	 * A new temporary directory for each test, used for the saved image.
	 */
	@TempDir
	Path tempDir;

	private OptionModelController omc;
	private EvaluationSettingsPanel settingsPanel;
	private EvaluationResultPanel resultPanel;

	@AfterEach
	public void closeWindows() throws Exception {
		// Disposes every window, dialogs included, so that waitForWindow in the next test finds
		// only that test's own windows.
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * Builds the views on the event thread; the panel fields are read after onEdt has returned.
	 */
	private void showViews(OptionModelController controller) throws Exception {
		omc = controller;
		onEdt(() -> {
			settingsPanel = new EvaluationSettingsPanel(omc);
			resultPanel = new EvaluationResultPanel(omc);
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab("Evaluation Settings", settingsPanel);
			tabs.addTab("Evaluation", resultPanel);
			JFrame frame = new JFrame("Evaluation");
			frame.setContentPane(tabs);
			frame.setSize(1000, 700);
			frame.setVisible(true);
		});
	}

	/**
	 * Waits for the condition, then until the event thread has finished the current action.
	 */
	private static void waitUntil(BooleanSupplier condition) throws Exception {
		ScheduleProgramTest.waitUntil(condition);
		onEdt(() -> { });
	}

	private static void click(Container container, String toolTipText) throws Exception {
		AbstractButton button = find(container, AbstractButton.class, b -> toolTipText.equals(b.getToolTipText()));
		// The click is queued with invokeLater so the test thread is not held by a click that
		// opens a modal dialog, such as the error message or the file chooser. The empty task that
		// follows then waits until the click has been handled.
		SwingUtilities.invokeLater(button::doClick);
		onEdt(() -> { });
	}

	/**
	 * Edits a cell with its editor, as a user picks or types the value.
	 */
	private static void editCell(JTable table, int row, int column, String value) throws Exception {
		onEdt(() -> {
			// Selects the row before editing, and stopping the edit commits the editor's value
			// into the table model. A check box is toggled whatever the value is, which is why
			// callers may pass null.
			table.setRowSelectionInterval(row, row);
			table.editCellAt(row, column);
			Component editor = table.getEditorComponent();
			if (editor instanceof JComboBox) {
				((JComboBox<?>) editor).setSelectedItem(value);
			} else if (editor instanceof JTextField) {
				((JTextField) editor).setText(value);
			} else if (editor instanceof JCheckBox) {
				((JCheckBox) editor).doClick();
			}
			if (table.isEditing()) table.getCellEditor().stopCellEditing();
		});
	}

	private void waitUntilFinished() throws Exception {
		waitUntil(() -> omc.getEvaluationProcess().isRunning() == false);
	}

	/**
	 * Sets the start state in A and the end in the settings view, as the user does.
	 */
	private void setUpEvaluationStates(long startTime, long endTime) throws Exception {
		// Empties the list so that the two added rows become row 0 (start) and row 1 (end).
		omc.getEvaluationSettings().getEvaluationStateList().clear();
		click(settingsPanel, "Add Evaluation State");
		click(settingsPanel, "Add Evaluation State");
		// The pattern from the settings, so the typed text is parsed back to the same instant.
		SimpleDateFormat format = new SimpleDateFormat(omc.getEvaluationSettings().getTimeFormat());
		JTable table = settingsPanel.getJTableEvaluationStates();
		// Column 0 holds the configuration, column 1 the state and column 2 the time.
		editCell(table, 0, 0, "IC");
		editCell(table, 0, 1, "A");
		editCell(table, 0, 2, format.format(startTime));
		editCell(table, 1, 2, format.format(endTime));
	}

	private Schedule getResult(int row) {
		// Column 0 of the schedule table holds the Schedule itself.
		return (Schedule) resultPanel.getEvaluationResultTable().getJTableSchedules().getValueAt(row, 0);
	}

	@Test
	public void setsUpAndEvaluatesTheWorkedExample() throws Exception {
		// The end time of 0 is replaced when the states are set up in the view.
		showViews(EvaluationProcessTest.createController(60, 120, 0));
		// Drops seconds and milliseconds, so that the typed text parses back to exactly the start
		// time asserted below.
		long startTime = START / 60000 * 60000;
		setUpEvaluationStates(startTime, startTime + 6 * HOUR);
		TechnicalSystemState start = (TechnicalSystemState) omc.getEvaluationSettings().getEvaluationStateList().get(0);
		assertEquals("A", start.getStateID());
		assertEquals(startTime, start.getGlobalTime());
		// The state panel shows the row edited last, which is the end state.
		assertEquals(startTime + 6 * HOUR, settingsPanel.getTechnicalSystemStatePanel().getTechnicalSystemState().getGlobalTime());

		click(resultPanel, "Start Evaluation");
		waitUntilFinished();
		JTable results = resultPanel.getEvaluationResultTable().getJTableSchedules();
		// The table can fill after the process has finished, so the test waits for the row.
		waitUntil(() -> results.getRowCount() == 1);
		TechnicalSystemStateEvaluation tsse = getResult(0).getTechnicalSystemStateEvaluation();
		assertEquals(4.0, tsse.getUsageOfInterfaces().get(0).getEnergyAmountCumulated().getValue(), 1e-9);
		// Column 6 shows the costs with two decimals in the default locale, followed by " -".
		String costs = ((JLabel) results.getCellRenderer(0, 6).getTableCellRendererComponent(results, getResult(0), false, false, 0, 6)).getText();
		assertEquals(new DecimalFormat("#0.00").format(1.0) + " -", costs);

		EvaluationGraph variability = resultPanel.getJPanelEvaluationGraphStateVariability().getEvaluationGraph();
		assertEquals(2, variability.getGraphNodes().size());
		// The two states give two nodes, with A to B and B to A as the two edges.
		assertEquals(2, variability.getGraphEdges().size());
		// The start and one node for each of the 4 segments A, B, A, B.
		assertEquals(5, resultPanel.getJPanelEvaluationGraphDeltaCosts().getEvaluationGraph().getGraphNodes().size());
	}

	@Test
	public void showsTheDetailsOfAResultWhoseLaterStatesLackAnInterfaceOrLosses() throws Exception {
		showViews(EvaluationProcessTest.createController(60, 120, START + 6 * HOUR));
		click(resultPanel, "Start Evaluation");
		waitUntilFinished();
		JTable results = resultPanel.getEvaluationResultTable().getJTableSchedules();
		waitUntil(() -> results.getRowCount() == 1);
		// The first state has losses; the last has neither losses nor the interface E1.
		TechnicalSystemStateEvaluation tsseLast = getResult(0).getTechnicalSystemStateEvaluation();
		TechnicalSystemStateEvaluation tsseFirst = omc.getEvaluationProcess().getInitialTechnicalSystemStateEvaluation();
		// Gives the first evaluation losses and removes every interface from the last, so the
		// dialog must handle both cases.
		tsseFirst.setEnergyLosses(tsseFirst.getUsageOfInterfaces().get(0).getEnergyAmountCumulated());
		tsseLast.getUsageOfInterfaces().clear();
		ScheduleProgramTest.doubleClickRow(results, 0);
		Window detailsDialog = waitForWindow(w -> w instanceof EvaluationDetailsJDialog);
		// The details dialog still shows four charts.
		assertEquals(4, ScheduleProgramTest.findAll(detailsDialog, ChartPanel.class).size());
	}

	@Test
	public void stopsARunningEvaluationFromTheToolBar() throws Exception {
		showViews(EvaluationProcessTest.createController(1, 1, START + 100L * 365 * 24 * HOUR));
		click(resultPanel, "Start Evaluation");
		// The click has been handled by now, and the long one-minute run is still going.
		assertTrue(omc.getEvaluationProcess().isRunning());
		click(resultPanel, "Stop Evaluation");
		waitUntilFinished();
		waitUntil(() -> resultPanel.getEvaluationResultTable().getJTableSchedules().getRowCount() == 1);
		assertTrue(getResult(0).getTechnicalSystemStateEvaluation().getGlobalTime() < omc.getEvaluationProcess().getEndTime());
		// After stopping, Start is enabled again.
		assertTrue(find(resultPanel, AbstractButton.class, b -> "Start Evaluation".equals(b.getToolTipText())).isEnabled());
	}

	@Test
	public void tellsWhatIsMissingAndRunsNothingWithoutAStartState() throws Exception {
		showViews(EvaluationProcessTest.createController(60, 120, START + 6 * HOUR));
		omc.getEvaluationSettings().getEvaluationStateList().remove(0);
		click(resultPanel, "Start Evaluation");
		// Waits for the window that contains the option pane.
		Window dialog = waitForWindow(w -> find(w, JOptionPane.class, p -> true) != null);
		assertEquals("No start state is defined in the evaluation settings.", find(dialog, JOptionPane.class, p -> true).getMessage());
		assertFalse(omc.getEvaluationProcess().isRunning());
		// The OK text depends on the look and feel and the locale, so it is read from UIManager.
		String okText = UIManager.getString("OptionPane.okButtonText");
		onEdt(() -> find(dialog, AbstractButton.class, b -> okText.equals(b.getText())).doClick());
		// No run took place, so there is no schedule.
		assertEquals(0, omc.getEvaluationProcess().getEvaluationResults().getSchedules().size());
	}

	@Test
	public void repeatsTheCostModelDaily() throws Exception {
		// A one-day price series: 0.25 from the start, 0.75 from 12 h on.
		OptionModelController controller = EvaluationProcessTest.createController(60, 120, START + 25 * HOUR);
		// A second price point at START + 12 h makes the series one day long.
		CostsByTime price = new CostsByTime();
		price.setPointInTime(START + 12 * HOUR);
		price.setCostValue(0.75);
		controller.getCostFunction(controller.getCostModel(), EnergyCarrier.ELECTRICITY, Connectivity.INPUT).getCostsByTimeSeries().add(price);
		showViews(controller);
		// One hour in A with 2 kW on day two.
		controller.getEvaluationSettings().getEvaluationStateList().get(0).setGlobalTime(START + 24 * HOUR);
		// Each run picks the data repetition in the settings view.
		JComboBox<?> repetition = settingsPanel.getDataRepetitionComboBox();
		String[] choices = { "Daily", "No" };
		double[] costs = new double[choices.length];
		for (int run = 0; run < choices.length; run++) {
			String choice = choices[run];
			onEdt(() -> {
				for (int i = 0; i < repetition.getItemCount(); i++) {
					// Picks the entry by its display text.
					if (choice.equals(repetition.getItemAt(i).toString())) repetition.setSelectedIndex(i);
				}
			});
			// Resetting first makes get(0) below this run's schedule.
			click(resultPanel, "Reset Evaluation Results");
			click(resultPanel, "Start Evaluation");
			waitUntilFinished();
			costs[run] = omc.getEvaluationProcess().getEvaluationResults().getSchedules().get(0).getTechnicalSystemStateEvaluation().getResultingCosts();
		}
		// 2 kWh at the price of day one's start, then at the last price.
		assertEquals(2 * 0.25, costs[0], 1e-9);
		// Start on day two, 1 h in A: 2 kW × 1 h = 2 kWh. Repeated daily, START + 24 h maps to
		// START, where the price is 0.25. Without repetition the last price, 0.75, still holds.
		assertEquals(2 * 0.75, costs[1], 1e-9);
	}

	@Test
	public void marksAnIntegerVariableAsStateIdentifier() throws Exception {
		OptionModelController controller = EvaluationProcessTest.createController(60, 120, START + 6 * HOUR);
		// An integer variable is the only one, so it fills the first row of the state key table.
		SystemVariableDefinitionInteger svd = new SystemVariableDefinitionInteger();
		svd.setVariableID("Level");
		controller.getTechnicalSystem().getSystemVariables().add(svd);
		showViews(controller);
		JTable stateKeys = settingsPanel.getStateKeyIOTable().getJTableStateKeys();
		assertEquals(1, stateKeys.getRowCount());
		// Column 5 is a check box and is toggled whatever the value is; column 6 takes the
		// precision as text.
		editCell(stateKeys, 0, 5, null);
		editCell(stateKeys, 0, 6, "5");
		assertTrue(svd.isStateIdentifier());
		assertEquals(5, svd.getStateIdentifierPrecision());
	}

	@Test
	public void savesTheVariabilityGraphAsPng() throws Exception {
		showViews(EvaluationProcessTest.createController(60, 120, START + 6 * HOUR));
		// The save button of the state variability graph panel opens a file chooser.
		click(resultPanel.getJPanelEvaluationGraphStateVariability(), "Save the graph as an image");
		Window dialog = waitForWindow(w -> find(w, JFileChooser.class, c -> true) != null);
		JFileChooser fileChooser = find(dialog, JFileChooser.class, c -> true);
		File file = tempDir.resolve("variability.png").toFile();
		onEdt(() -> {
			for (FileFilter fileFilter : fileChooser.getChoosableFileFilters()) {
				// Each filter is cast to ConfigurableFileFilter, and the one whose first extension
				// is png is chosen.
				if ("png".equals(((ConfigurableFileFilter) fileFilter).getFileExtension()[0])) fileChooser.setFileFilter(fileFilter);
			}
			fileChooser.setSelectedFile(file);
			// Approving the selection closes the chooser and starts the save.
			fileChooser.approveSelection();
		});
		// Waits until the file has content, then checks that ImageIO can decode it as an image.
		waitUntil(() -> file.length() > 0);
		assertNotNull(ImageIO.read(file));
	}

}
