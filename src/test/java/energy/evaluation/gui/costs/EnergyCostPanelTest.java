/*
 * Drives an EnergyCostPanel through its tool bar and the dialogs it opens, then checks the cost
 * model held by the OptionModelController and the costs of a fresh evaluation. Buttons that open
 * modal dialogs are clicked through invokeLater. The test thread then waits for each window and
 * answers it on the event thread with onEdt. The class selection is scripted: a GlobalInfo
 * override hands the panel a ScriptedClassSelectionDialog, which returns whatever
 * classSelectionAnswer holds at that moment. All windows are disposed after each test, so a later
 * waitForWindow cannot match a dialog left over from an earlier one.
 */
package energy.evaluation.gui.costs;

import static energy.evaluation.EvaluationProcessTest.HOUR;
import static energy.evaluation.EvaluationProcessTest.START;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static energy.schedule.ScheduleProgramTest.answerOptionPane;
import static energy.schedule.ScheduleProgramTest.find;
import static energy.schedule.ScheduleProgramTest.onEdt;
import static energy.schedule.ScheduleProgramTest.waitForWindow;
import static energy.schedule.ScheduleProgramTest.waitUntil;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.calculations.AbstractOptionModelCalculation;
import energy.classSelection.ClassSelectionDialog;
import energy.evaluation.EvaluationProcess;
import energy.evaluation.EvaluationProcessTest;
import energy.optionModel.Connectivity;
import energy.optionModel.CostFunction;
import energy.optionModel.CostFunctionCalculated;
import energy.optionModel.Duration;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlowGradient;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalSystemStateEvaluation;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edits the cost model of the worked example through the cost panel and its tool bar and evaluates it.
 */
public class EnergyCostPanelTest {

	/**
	 * JUnit gives each test a fresh directory here; writeCsv writes prices.csv into it.
	 */
	@TempDir
	Path tempDir;

	/**
	 * Built on the event thread inside each test; clickLater searches its component tree for tool
	 * bar buttons.
	 */
	private EnergyCostPanel panel;

	/**
	 * The answer of the class selection: a class name, or null to cancel.
	 */
	private String classSelectionAnswer;

	/**
	 * A calculation that asks 0.5 per kWh for all energy.
	 */
	public static class FixedPriceCalculation extends AbstractOptionModelCalculation {
		public FixedPriceCalculation(OptionModelController optionModelController) {
			super(optionModelController);
		}
		@Override
		public Duration getDuration(DurationType durationType, TechnicalSystemStateEvaluation tsse) {
			return null;
		}
		@Override
		public EnergyFlowGradient getEnergyFlowGradient(EnergyFlowGradientType energyFlowGradientType, TechnicalSystemStateEvaluation tsse, TechnicalInterface ti) {
			return null;
		}
		@Override
		public EnergyFlowInWatt getEnergyFlowForLosses(TechnicalSystemStateEvaluation tsse) {
			return null;
		}
		@Override
		public EnergyFlowInWatt getEnergyFlow(EnergyFlowType energyFlowType, TechnicalSystemStateEvaluation tsse, TechnicalInterface ti, boolean isManualConfiguration) {
			return null;
		}
		@Override
		public double getPrice(TechnicalInterface ti, long pointInTime) {
			// The same price is returned for every interface and point in time, so the evaluated
			// cost is just the energy times 0.5 (4 kWh gives the 2.0 asserted in the third test).
			return 0.5;
		}
	}

	/**
	 * A class selection that gives the scripted answer instead of asking the user.
	 */
	private class ScriptedClassSelectionDialog extends ClassSelectionDialog {
		private static final long serialVersionUID = 1L;
		ScriptedClassSelectionDialog(Frame owner) {
			// AbstractOptionModelCalculation.class is passed as the base type the dialog would
			// offer classes for.
			super(owner, AbstractOptionModelCalculation.class);
		}
		/**
		 * An empty setVisible keeps the modal dialog from ever showing, so the panel's call
		 * returns at once and the panel goes straight on to read isCanceled and getClassSelected.
		 */
		@Override
		public void setVisible(boolean visible) {
		}
		@Override
		public boolean isCanceled() {
			// A null answer counts as a cancel, which the third test uses to check that the
			// earlier choice survives.
			return classSelectionAnswer == null;
		}
		@Override
		public String getClassSelected() {
			return classSelectionAnswer;
		}
	}

	@AfterEach
	public void closeWindows() throws Exception {
		// Disposing runs on the event thread and covers every window, including dialogs the panel
		// opened and did not close.
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	/**
	 * Clicks the tool bar button whose tool tip ends with the given text; the click runs later, so it may open a modal dialog.
	 */
	private void clickLater(String toolTipText) {
		// Matching on the end of the tool tip lets the caller pass only the distinctive tail of
		// the text.
		AbstractButton button = find(panel, AbstractButton.class, b -> b.getToolTipText() != null && b.getToolTipText().endsWith(toolTipText));
		// invokeLater rather than a blocking call: doClick may open a modal dialog, and a blocking
		// call would keep the test thread from answering it.
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Imports the CSV file through the tool bar for the selected carrier and direction, replacing its cost function.
	 */
	private void importCsv(File csvFile, String timeFormat) throws Exception {
		clickLater("Import Data");
		// A confirmation comes before the file chooser and is answered with yes, so the existing
		// cost function is replaced.
		answerOptionPane("OptionPane.yesButtonText");
		// The chooser is found by waiting for any window that contains a JFileChooser;
		// approveSelection then closes it as if the user had confirmed.
		JFileChooser fileChooser = find(waitForWindow(w -> find(w, JFileChooser.class, c -> true) != null), JFileChooser.class, c -> true);
		onEdt(() -> {
			fileChooser.setSelectedFile(csvFile);
			fileChooser.approveSelection();
		});
		Window importDialog = waitForWindow(w -> w instanceof EnergyCostImportDialog);
		onEdt(() -> {
			// The only editable combo box in the import dialog takes the time format used to parse
			// the first column.
			find(importDialog, JComboBox.class, c -> c.isEditable()).setSelectedItem(timeFormat);
			find(importDialog, AbstractButton.class, b -> "OK".equals(b.getText())).doClick();
		});
	}

	/**
	 * Writes a header and two rows separated by semicolons, with decimal commas: 0,10 at START and
	 * 0,70 at START + 3 h, each time written with seconds. The first test expects the import to
	 * read these back as exactly START and START + 3 h.
	 */
	private File writeCsv() throws Exception {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		File csvFile = tempDir.resolve("prices.csv").toFile();
		Files.write(csvFile.toPath(), List.of("Time;Price", dateFormat.format(new Date(START)) + ";0,10", dateFormat.format(new Date(START + 3 * HOUR)) + ";0,70"));
		return csvFile;
	}

	/**
	 * Starts the controller's evaluation, polls until it stops running, and returns the state
	 * evaluation of the first schedule, whose resulting costs the tests check.
	 */
	private static TechnicalSystemStateEvaluation evaluate(OptionModelController omc) throws InterruptedException {
		EvaluationProcess process = omc.getEvaluationProcess();
		process.startEvaluation();
		waitUntil(() -> !process.isRunning());
		return process.getEvaluationResults().getSchedules().get(0).getTechnicalSystemStateEvaluation();
	}

	@Test
	public void importsACostSeriesFromACsvFileAndEvaluatesWithIt() throws Exception {
		OptionModelController omc = EvaluationProcessTest.createController(60, 120, START + 6 * HOUR);
		File csvFile = writeCsv();
		onEdt(() -> panel = new EnergyCostPanel(omc));

		// Electricity - Input is selected first; its cost function of 0.25 per kWh is replaced.
		importCsv(csvFile, "dd.MM.yyyy HH:mm:ss");
		// The import finishes on the event thread after OK, so the test waits until the
		// electricity input series holds both rows.
		waitUntil(() -> omc.getCostFunction(omc.getCostModel(), EnergyCarrier.ELECTRICITY, Connectivity.INPUT).getCostsByTimeSeries().size() == 2);
		// An empty task on the event thread runs only after everything queued before it, so the
		// chart update that follows the model change has run before the dataset is read.
		onEdt(() -> { });
		CostFunction costFunction = omc.getCostFunction(omc.getCostModel(), EnergyCarrier.ELECTRICITY, Connectivity.INPUT);
		XYDataset shown = find(panel, ChartPanel.class, c -> true).getChart().getXYPlot().getDataset();
		for (int i = 0; i < 2; i++) {
			// For i = 0 this expects START and 0.10, for i = 1 START + 3 h and 0.70, in both the
			// model and series 0 of the chart.
			assertEquals(START + 3 * i * HOUR, costFunction.getCostsByTimeSeries().get(i).getPointInTime());
			assertEquals(0.1 + 0.6 * i, costFunction.getCostsByTimeSeries().get(i).getCostValue(), 1e-9);
			assertEquals(START + 3 * i * HOUR, shown.getXValue(0, i), 1e-9);
			assertEquals(0.1 + 0.6 * i, shown.getYValue(0, i), 1e-9);
		}
		// 2 kWh from START at 0.10 and 2 kWh from START + 3 h at 0.70
		assertEquals(1.6, evaluate(omc).getResultingCosts(), 1e-9);
	}

	@Test
	public void importsNothingIfATimeStampDoesNotMatchTheWholeTimeFormat() throws Exception {
		OptionModelController omc = EvaluationProcessTest.createController(60, 120, START + 6 * HOUR);
		// The instance is kept before the import so that assertSame can later show it was not
		// replaced.
		CostFunction costFunction = omc.getCostFunction(omc.getCostModel(), EnergyCarrier.ELECTRICITY, Connectivity.INPUT);
		File csvFile = writeCsv();
		onEdt(() -> panel = new EnergyCostPanel(omc));

		// The format without seconds would read the times with their seconds dropped.
		importCsv(csvFile, "dd.MM.yyyy HH:mm");
		// The failed parse is reported in a message pane, answered here with its OK button.
		answerOptionPane("OptionPane.okButtonText");
		onEdt(() -> { });
		// The same object is still in the cost model, so the failed import replaced nothing.
		assertSame(costFunction, omc.getCostFunction(omc.getCostModel(), EnergyCarrier.ELECTRICITY, Connectivity.INPUT));
	}

	@Test
	public void choosesCalculationClassesForStateCostsAndPricesThroughTheToolbar() throws Exception {
		GlobalInfo globalInfo = new GlobalInfo() {
			@Override
			public ClassSelectionDialog getClassSelectionDialogForEvaluationCalculation(Frame owner) {
				return new ScriptedClassSelectionDialog(owner);
			}
		};
		// The controller gets the scripted GlobalInfo, and the technical system of a controller
		// built by EvaluationProcessTest is copied in, so the evaluation at the end has a system
		// to run.
		OptionModelController omc = new OptionModelController(null, globalInfo);
		omc.setTechnicalSystem(EvaluationProcessTest.createController(60, 120, START + 6 * HOUR).getTechnicalSystem());
		onEdt(() -> panel = new EnergyCostPanel(omc));
		String calculationClass = FixedPriceCalculation.class.getName();

		classSelectionAnswer = calculationClass;
		clickLater("Use addtional State Cost Function ...");
		// Choosing a class sets a state cost function whose calculation class is the chosen name.
		waitUntil(() -> omc.getCostModel().getStateCostFunction() != null);
		assertEquals(calculationClass, omc.getCostModel().getStateCostFunction().getCalculationClass());
		classSelectionAnswer = null;
		clickLater("Use addtional State Cost Function ...");
		// A cancel changes nothing there is to wait for, so the event queue is flushed before the
		// unchanged class is checked.
		onEdt(() -> { });
		assertEquals(calculationClass, omc.getCostModel().getStateCostFunction().getCalculationClass());

		// The data series of Electricity - Input is replaced by the calculation.
		classSelectionAnswer = calculationClass;
		clickLater("Use Calculation Class");
		// Switching the selected carrier and direction to a calculation asks to replace the data
		// series first, and the answer is yes.
		answerOptionPane("OptionPane.yesButtonText");
		// The cost function of electricity input changes type from a series to
		// CostFunctionCalculated once the choice has been applied.
		waitUntil(() -> omc.getCostFunctionAbstract(omc.getCostModel(), EnergyCarrier.ELECTRICITY, Connectivity.INPUT) instanceof CostFunctionCalculated);
		CostFunctionCalculated cfc = (CostFunctionCalculated) omc.getCostFunctionAbstract(omc.getCostModel(), EnergyCarrier.ELECTRICITY, Connectivity.INPUT);
		assertEquals(calculationClass, cfc.getCalculationClass());
		classSelectionAnswer = null;
		clickLater("Use Calculation Class");
		// After the cancelled second choice the same CostFunctionCalculated still names the first
		// class.
		onEdt(() -> { });
		assertEquals(calculationClass, cfc.getCalculationClass());

		// 4 kWh at the calculated price of 0.5
		assertEquals(2.0, evaluate(omc).getResultingCosts(), 1e-9);
	}

}
