/*
 * Shows the input measurements of the technical system held by the OptionModelController. A combo
 * box of variable IDs chooses one variable, and a vertical split shows that variable's measurement
 * chart above the overview of all measurements. setMeasurements2Display refills the combo box,
 * redraws the overview and then calls setChartData, which builds a new chart for the selected
 * variable and swaps it into the existing ChartPanel. Choosing in the combo box redraws only the
 * upper chart. Load, new-system and variable-edit notifications repeat the whole refill.
 */
package energy.evaluation.gui.io;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.optionModel.AbstractInputMeasurement;
import energy.optionModel.InputMeasurement;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

import org.jfree.chart.ChartPanel;

/**
 * The view of the input measurements of a technical system: a choice of the system's variables, the
 * chart of the measurement of the chosen one and the overview chart of all measurements. The panel
 * shows the measurements anew after a technical system was loaded or newly created.
 */
@SuppressWarnings("deprecation")
public class MeasurementPanel extends JPanel implements Observer, ActionListener {

	private static final long serialVersionUID = -6425180385012712330L;

	private OptionModelController optionModelController;

	private JToolBar jToolBarVariables;
	/**
	 * Holds only variable IDs; setChartData looks up the definition by ID.
	 */
	private JComboBox<String> jComboBoxVariables;
	private JSplitPane jSplitPaneCharts;
	private MeasurementChart measurementChart;
	private ChartPanel chartPanelMeasurement;
	private MeasurementChartOverview measurementChartOverview;
	private ChartPanel chartPanelOverview;

	/**
	 * Creates the input measurement view for the given controller.
	 * 
	 * @param optionModelController the controller of the option model
	 */
	public MeasurementPanel(OptionModelController optionModelController) {
		super();
		this.optionModelController = optionModelController;
		this.optionModelController.addObserver(this);
		this.initialize();
		// The first fill needs the combo box and both charts to exist, so it runs after
		// initialize.
		this.setMeasurements2Display();
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(this.getJToolBarVariables(), BorderLayout.NORTH);
		this.add(this.getJSplitPaneCharts(), BorderLayout.CENTER);
	}

	private JToolBar getJToolBarVariables() {
		if (this.jToolBarVariables == null) {
			this.jToolBarVariables = new JToolBar();
			this.jToolBarVariables.setFloatable(false);
			this.jToolBarVariables.add(new JLabel(" Variable: "));
			this.jToolBarVariables.add(this.getJComboBoxVariables());
		}
		return this.jToolBarVariables;
	}

	private JComboBox<String> getJComboBoxVariables() {
		if (this.jComboBoxVariables == null) {
			this.jComboBoxVariables = new JComboBox<String>();
			this.jComboBoxVariables.setToolTipText("Please, select the variable to display");
			this.jComboBoxVariables.addActionListener(this);
		}
		return this.jComboBoxVariables;
	}

	private JSplitPane getJSplitPaneCharts() {
		if (this.jSplitPaneCharts == null) {
			this.jSplitPaneCharts = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.getChartPanelMeasurement(), this.getChartPanelOverview());
			this.jSplitPaneCharts.setResizeWeight(0.5);
			this.jSplitPaneCharts.setOneTouchExpandable(true);
		}
		return this.jSplitPaneCharts;
	}

	private MeasurementChart getMeasurementChart() {
		if (this.measurementChart == null) {
			// A placeholder with no variable definition, shown until setChartData replaces it.
			this.measurementChart = new MeasurementChart("Input Measurement", this.optionModelController, null);
		}
		return this.measurementChart;
	}

	private ChartPanel getChartPanelMeasurement() {
		if (this.chartPanelMeasurement == null) {
			this.chartPanelMeasurement = new ChartPanel(this.getMeasurementChart().getChart());
		}
		return this.chartPanelMeasurement;
	}

	private MeasurementChartOverview getMeasurementChartOverview() {
		if (this.measurementChartOverview == null) {
			this.measurementChartOverview = new MeasurementChartOverview("All Input Measurements", this.optionModelController);
			// The overview axis carries no unit, because it shows the measurements of all
			// variables together.
			this.measurementChartOverview.setChartYLabel("Measurement");
		}
		return this.measurementChartOverview;
	}

	private ChartPanel getChartPanelOverview() {
		if (this.chartPanelOverview == null) {
			this.chartPanelOverview = new ChartPanel(this.getMeasurementChartOverview().getChart());
		}
		return this.chartPanelOverview;
	}

	/**
	 * Lists the variables of the technical system, draws the overview of all measurements and the
	 * measurement of the first variable.
	 */
	private void setMeasurements2Display() {
		// Without the listener, refilling does not call setChartData once per change; it is called
		// once at the end instead. Adding to an empty JComboBox selects the first item, so the
		// first variable ends up selected.
		this.getJComboBoxVariables().removeActionListener(this);
		this.getJComboBoxVariables().removeAllItems();
		for (SystemVariableDefinition svd : this.optionModelController.getTechnicalSystem().getSystemVariables()) {
			this.getJComboBoxVariables().addItem(svd.getVariableID());
		}
		this.getJComboBoxVariables().addActionListener(this);
		this.getMeasurementChartOverview().drawMeasurements();
		this.setChartData();
	}

	/**
	 * Draws the measurement of the chosen variable, as steps or as lines.
	 */
	private void setChartData() {
		// The ID is null when the system has no variables, and the title then falls back to "Input
		// Measurement".
		String variableID = (String) this.getJComboBoxVariables().getSelectedItem();
		SystemVariableDefinition svd = this.optionModelController.getSystemVariableDefinition(this.optionModelController.getTechnicalSystem().getSystemVariables(),
				variableID);
		// Only integer and double definitions carry a unit; any other definition, or none, shows
		// "-".
		String unit = "-";
		if (svd instanceof SystemVariableDefinitionInteger) {
			unit = ((SystemVariableDefinitionInteger) svd).getUnit();
		} else if (svd instanceof SystemVariableDefinitionDouble) {
			unit = ((SystemVariableDefinitionDouble) svd).getUnit();
		}
		// The chart is bound to one variable, so each choice gets a new one.
		this.measurementChart = new MeasurementChart(variableID == null ? "Input Measurement" : variableID, this.optionModelController, svd);
		this.measurementChart.setChartYLabel("Measurement [" + unit + "]");
		AbstractInputMeasurement inputMeasurement = this.optionModelController.getInputMeasurement(svd);
		// Only an InputMeasurement can be a step series; other measurement types, or a missing
		// measurement, are drawn with lines.
		if (inputMeasurement instanceof InputMeasurement && ((InputMeasurement) inputMeasurement).isStepSeries()) {
			this.measurementChart.setRenderer(GlobalInfo.ChartRenderer.Step_Renderer);
		} else {
			this.measurementChart.setRenderer(GlobalInfo.ChartRenderer.Line_Renderer);
		}
		// The new chart goes into the existing ChartPanel, so the split pane keeps its divider.
		this.getChartPanelMeasurement().setChart(this.measurementChart.getChart());
	}

	/**
	 * Shows the measurement of the variable chosen.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJComboBoxVariables()) {
			this.setChartData();
		}
	}

	/**
	 * Shows the measurements anew after a technical system was loaded or newly created.
	 */
	@Override
	public void update(Observable observable, Object updateObject) {
		if (updateObject instanceof OptionModelNotification) {
			OptionModelNotification.Reason reason = ((OptionModelNotification) updateObject).getReason();
			// Edited system variables also trigger a refill, because the combo box lists the
			// variables.
			if (reason == OptionModelNotification.Reason.TechnicalSystemLoaded || reason == OptionModelNotification.Reason.TechnicalSystemNew || reason == OptionModelNotification.Reason.SystemVariablesEdited) {
				this.setMeasurements2Display();
			}
		}
	}

}
