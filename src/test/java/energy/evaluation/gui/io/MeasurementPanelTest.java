/*
 * Builds a TechnicalSystem with two input measurements, saves it as XML and loads it through an
 * OptionModelController into a MeasurementPanel, then reads the panel's charts. The first
 * measurement is a double series for T and the second a boolean step series for On. The second
 * ChartPanel is an overview with one series in each of its two datasets. A combo box picks the
 * variable shown in the first chart. Renaming a variable and sending a SystemVariablesEdited
 * notification drops the measurement whose ID no longer matches from the overview.
 */
package energy.evaluation.gui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static energy.schedule.ScheduleProgramTest.findAll;

import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.optionModel.FixedBoolean;
import energy.optionModel.FixedDouble;
import energy.optionModel.FixedVariable;
import energy.optionModel.InputMeasurement;
import energy.optionModel.InputMeasurementByTime;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionBoolean;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.TechnicalSystem;
import energy.optionModel.persistence.TechnicalSystem_StorageHandler;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Shows the input measurements of a loaded technical system in the measurement panel.
 */
public class MeasurementPanelTest {

	/**
	 * A fixed epoch time keeps every time stamp the same from run to run.
	 */
	private static final long START = 1_700_000_000_000L;

	@TempDir
	Path tempDir;

	private MeasurementPanel panel;

	/**
	 * Adds svd as a system variable and gives it a measurement with one point per value, 60000 ms
	 * apart from START; three values give START, START + 60 s and START + 120 s.
	 */
	private static void addMeasurement(TechnicalSystem ts, SystemVariableDefinition svd, boolean stepSeries, FixedVariable... values) {
		ts.getSystemVariables().add(svd);
		InputMeasurement inputMeasurement = new InputMeasurement();
		inputMeasurement.setVariableID(svd.getVariableID());
		inputMeasurement.setStepSeries(stepSeries);
		for (int i = 0; i < values.length; i++) {
			InputMeasurementByTime imbt = new InputMeasurementByTime();
			imbt.setPointInTime(START + i * 60000L);
			imbt.setValue(values[i]);
			inputMeasurement.getInputMeasurementByTimeSeries().add(imbt);
		}
		ts.getInputMeasurements().add(inputMeasurement);
	}

	@Test
	public void showsTheTwoInputMeasurementsOfALoadedSystem() throws Exception {
		TechnicalSystem ts = new TechnicalSystem();
		SystemVariableDefinitionDouble temperature = new SystemVariableDefinitionDouble();
		temperature.setVariableID("T");
		temperature.setUnit("C");
		FixedDouble t1 = new FixedDouble();
		t1.setValue(20);
		FixedDouble t2 = new FixedDouble();
		t2.setValue(25);
		addMeasurement(ts, temperature, false, t1, t2, t2);
		SystemVariableDefinitionBoolean on = new SystemVariableDefinitionBoolean();
		on.setVariableID("On");
		FixedBoolean onTrue = new FixedBoolean();
		onTrue.setValue(true);
		// The second boolean is left unset and is shown as 0.0 in the asserts below.
		addMeasurement(ts, on, true, onTrue, new FixedBoolean());
		File file = tempDir.resolve("boiler.xml").toFile();
		new TechnicalSystem_StorageHandler().saveModelAsFile(file, ts);

		OptionModelController omc = new OptionModelController();
		SwingUtilities.invokeAndWait(() -> panel = new MeasurementPanel(omc));
		// Both construction and loading run with invokeAndWait, so the charts are built before the
		// test thread reads them.
		SwingUtilities.invokeAndWait(() -> omc.loadTechnicalSystem(file, panel));

		List<ChartPanel> chartPanels = findAll(panel, ChartPanel.class);
		XYPlot overview = chartPanels.get(1).getChart().getXYPlot();
		assertEquals(1, overview.getDataset(0).getSeriesCount());
		assertEquals(1, overview.getDataset(1).getSeriesCount());

		SwingUtilities.invokeAndWait(() -> findAll(panel, JComboBox.class).get(0).setSelectedItem("On"));
		XYDataset shown = chartPanels.get(0).getChart().getXYPlot().getDataset();
		// The series key is the variable ID with its unit in brackets; On has no unit and shows as
		// a dash.
		assertEquals("On [-]", shown.getSeriesKey(0));
		assertEquals(2, shown.getItemCount(0));
		assertEquals(1.0, shown.getYValue(0, 0), 1e-9);
		assertEquals(0.0, shown.getYValue(0, 1), 1e-9);

		// --- A renamed variable leaves its measurement out of the overview ---
		omc.getTechnicalSystem().getSystemVariables().get(0).setVariableID("T2");
		SwingUtilities.invokeAndWait(() -> omc.setChangedAndNotifyObservers(new OptionModelNotification(OptionModelNotification.Reason.SystemVariablesEdited, null)));
		// Only dataset 0 loses its series, so that dataset held the T measurement whose variable
		// is now called T2.
		assertEquals(0, overview.getDataset(0).getSeriesCount());
		assertEquals(1, overview.getDataset(1).getSeriesCount());
	}

}
