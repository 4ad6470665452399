/*
 * Shows and edits the cost model that the OptionModelController holds. A toolbar on top picks an
 * energy carrier and a direction, and a vertical split below shows the chart of that one cost
 * function above the overview chart of all cost functions. Components are created lazily, once
 * each, except the single-function chart: setChartData builds a new one from the toolbar's current
 * selection and swaps it into the ChartPanel that already exists. importDataSeriesFromCSV builds a
 * complete CostFunction before it touches the model, so a bad row leaves the model as it was. As
 * an observer of the controller, the panel refreshes the toolbar when a technical system is loaded
 * or created.
 */
package energy.evaluation.gui.costs;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.optionModel.Connectivity;
import energy.optionModel.CostFunction;
import energy.optionModel.CostFunctionCalculated;
import energy.optionModel.CostModel;
import energy.optionModel.CostsByTime;
import energy.optionModel.EnergyCarrier;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.table.TableModel;

import org.jfree.chart.ChartPanel;

/**
 * The view of the cost model of a technical system: the {@link EnergyCostToolbar} to edit it, the
 * chart of the cost function of the energy carrier and direction selected in the toolbar and the
 * overview chart of all cost functions. The panel shows the cost model anew after a technical
 * system was loaded or newly created.
 */
@SuppressWarnings("deprecation")
public class EnergyCostPanel extends JPanel implements Observer {

	private static final long serialVersionUID = 4719275530266180343L;

	/**
	 * The cost model is always fetched through this controller rather than kept in a field, so
	 * each call sees the model of the system that is currently loaded.
	 */
	private OptionModelController optionModelController;

	private EnergyCostToolbar energyCostToolbar;
	private JSplitPane jSplitPaneCharts;
	/**
	 * Replaced on every call of setChartData; chartPanelCostFunction stays the same component
	 * throughout.
	 */
	private EnergyCostChart energyCostChart;
	private ChartPanel chartPanelCostFunction;
	private EnergyCostChartOverview energyCostChartOverview;
	private ChartPanel chartPanelOverview;

	/**
	 * Creates the cost model view for the given controller.
	 * 
	 * @param optionModelController the controller of the option model
	 */
	public EnergyCostPanel(OptionModelController optionModelController) {
		super();
		this.optionModelController = optionModelController;
		// The panel registers before its components are built; update only reaches the toolbar
		// through the lazy getter, so an early notification still finds one.
		this.optionModelController.addObserver(this);
		this.initialize();
		// The first view is drawn by the toolbar once all components exist; later refreshes come
		// through update.
		this.getEnergyCostToolbar().refreshView();
	}

	private void initialize() {
		this.setLayout(new BorderLayout());
		this.add(this.getEnergyCostToolbar(), BorderLayout.NORTH);
		this.add(this.getJSplitPaneCharts(), BorderLayout.CENTER);
	}

	private CostModel getCostModel() {
		return this.optionModelController.getCostModel();
	}

	private EnergyCostToolbar getEnergyCostToolbar() {
		if (this.energyCostToolbar == null) {
			// The toolbar receives this panel as well as the controller and the cost model.
			this.energyCostToolbar = new EnergyCostToolbar(this.optionModelController, this.getCostModel(), this);
		}
		return this.energyCostToolbar;
	}

	private JSplitPane getJSplitPaneCharts() {
		if (this.jSplitPaneCharts == null) {
			// The chart of the selected function goes on top and the overview below; a resize
			// weight of 0.5 shares any extra height equally between them.
			this.jSplitPaneCharts = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.getChartPanelCostFunction(), this.getChartPanelOverview());
			this.jSplitPaneCharts.setResizeWeight(0.5);
			this.jSplitPaneCharts.setOneTouchExpandable(true);
		}
		return this.jSplitPaneCharts;
	}

	private EnergyCostChart getEnergyCostChart() {
		if (this.energyCostChart == null) {
			// A placeholder with no cost function setting, shown until setChartData replaces it.
			this.energyCostChart = new EnergyCostChart("Cost Function", this.optionModelController, null);
		}
		return this.energyCostChart;
	}

	private ChartPanel getChartPanelCostFunction() {
		if (this.chartPanelCostFunction == null) {
			this.chartPanelCostFunction = new ChartPanel(this.getEnergyCostChart().getChart());
		}
		return this.chartPanelCostFunction;
	}

	private EnergyCostChartOverview getEnergyCostChartOverview() {
		if (this.energyCostChartOverview == null) {
			this.energyCostChartOverview = new EnergyCostChartOverview("Costs for all energy carriers", this.optionModelController);
		}
		return this.energyCostChartOverview;
	}

	private ChartPanel getChartPanelOverview() {
		if (this.chartPanelOverview == null) {
			this.chartPanelOverview = new ChartPanel(this.getEnergyCostChartOverview().getChart());
		}
		return this.chartPanelOverview;
	}

	/**
	 * Labels the cost axis of both charts with the cost unit per energy unit of the cost model, e.g. "EUR / kWh".
	 */
	public void setChartAxisLabel() {
		CostModel costModel = this.getCostModel();
		// A null cost unit becomes empty, so the label then begins with " / ". For example, if the
		// controller returns "k" and "h", the label is " / kWh".
		String costUnit = costModel.getCostUnit() == null ? "" : costModel.getCostUnit();
		String label = costUnit + " / " + this.optionModelController.getDisplayTextForEnergyUnitFactorPrefixSI(costModel.getSIPrefix()) + "W"
				+ this.optionModelController.getDisplayTextForTimeUnit(costModel.getTimeUnit());
		this.getEnergyCostChart().setChartYLabel(label);
		this.getEnergyCostChartOverview().setChartYLabel(label);
	}

	/**
	 * Draws the cost function of the energy carrier and direction selected in the tool bar, as steps or
	 * as lines, and redraws the overview of all cost functions.
	 */
	public void setChartData() {
		// Both selections must be set, because value() is called on each of them for the title.
		EnergyCarrier energyCarrier = this.getEnergyCostToolbar().getEnergyCarrierSelected();
		Connectivity connectivity = this.getEnergyCostToolbar().getConnectivitySelected();
		// Null when no cost function is defined for this pair; the new chart then gets null, just
		// like the placeholder.
		CostModel.CostFunctions cfSetting = this.optionModelController.getCostFunctionSetting(this.getCostModel(), energyCarrier, connectivity);

		String title = energyCarrier.value() + " - " + connectivity.value();
		// Only a calculated cost function names its calculation class in the title.
		if (cfSetting != null && cfSetting.getCostFunction() instanceof CostFunctionCalculated) {
			title += ": calculated by " + ((CostFunctionCalculated) cfSetting.getCostFunction()).getCalculationClass();
		}
		// The chart is bound to one carrier and direction, so each selection gets a new one.
		this.energyCostChart = new EnergyCostChart(title, this.optionModelController, cfSetting);
		CostFunction costFunction = this.optionModelController.getCostFunction(this.getCostModel(), energyCarrier, connectivity);
		// A step series is drawn with the step renderer; a missing function or any other function
		// is drawn with lines.
		if (costFunction != null && costFunction.isStepSeries()) {
			this.energyCostChart.setRenderer(GlobalInfo.ChartRenderer.Step_Renderer);
		} else {
			this.energyCostChart.setRenderer(GlobalInfo.ChartRenderer.Line_Renderer);
		}
		// The new chart goes into the existing ChartPanel, so the split pane and its divider stay
		// as they are.
		this.getChartPanelCostFunction().setChart(this.energyCostChart.getChart());
		this.getEnergyCostChartOverview().drawCostFunction();
		// The axis label is set last, because the chart created above does not have it yet.
		this.setChartAxisLabel();
	}

	/**
	 * Imports a column of a CSV file as the cost function of the given energy carrier and direction.
	 * The first column holds the time stamps. If a row can not be read, a message names it and the
	 * cost model stays unchanged.
	 * 
	 * @param tableModelFileData the cells of the CSV file
	 * @param selectedColumn the column of the cost values
	 * @param firstTimeStampRowIndex the first row with data
	 * @param timeFormat the format of the time stamps, a SimpleDateFormat pattern
	 * @param energyCarrier the energy carrier of the cost function
	 * @param connectivity the direction of the cost function
	 */
	public void importDataSeriesFromCSV(TableModel tableModelFileData, int selectedColumn, int firstTimeStampRowIndex, String timeFormat,
			EnergyCarrier energyCarrier, Connectivity connectivity) {
		CostFunction costFunction = new CostFunction();
		// The row index is declared outside the try block so the message can name the failing row,
		// counted from one: a failure at index 4 reports "Row 5".
		int row = firstTimeStampRowIndex;
		try {
			// An invalid pattern throws IllegalArgumentException here; it is reported with the
			// first data row and nothing is imported.
			DateFormat dateFormat = new SimpleDateFormat(timeFormat);
			for (; row < tableModelFileData.getRowCount(); row++) {
				// The whole cell must match the format, else e.g. the seconds of a time would be dropped.
				String timeText = this.getCellText(tableModelFileData, row, 0);
				ParsePosition parsePosition = new ParsePosition(0);
				Date pointInTime = dateFormat.parse(timeText, parsePosition);
				// The parse may succeed and still stop short of the end of the cell. For example,
				// pattern "HH:mm" on the cell "10:15:30" stops at index 5 of 8, so the row is
				// rejected.
				if (pointInTime == null || parsePosition.getIndex() < timeText.length()) {
					throw new ParseException("'" + timeText + "' does not match the time format '" + timeFormat + "'", parsePosition.getIndex());
				}
				CostsByTime costsByTime = new CostsByTime();
				costsByTime.setPointInTime(pointInTime.getTime());
				// A decimal comma is read as a decimal point.
				costsByTime.setCostValue(Double.parseDouble(this.getCellText(tableModelFileData, row, selectedColumn).replace(',', '.')));
				costFunction.getCostsByTimeSeries().add(costsByTime);
			}
		} catch (ParseException | IllegalArgumentException ex) {
			String msg = "Row " + (row + 1) + " could not be imported: " + ex.getMessage();
			JOptionPane.showMessageDialog(this, msg, "Import CSV-File", JOptionPane.ERROR_MESSAGE);
			// Returning here keeps the cost model unchanged, even if earlier rows were read
			// successfully.
			return;
		}

		CostModel.CostFunctions cfSetting = this.optionModelController.getCostFunctionSetting(this.getCostModel(), energyCarrier, connectivity);
		// With no setting for this carrier and direction, a new one is added to the model;
		// otherwise the existing one is reused.
		if (cfSetting == null) {
			cfSetting = new CostModel.CostFunctions();
			cfSetting.setEnergyCarrier(energyCarrier);
			cfSetting.setDirection(connectivity);
			this.getCostModel().getCostFunctions().add(cfSetting);
		}
		// Any earlier function of this pair is replaced as a whole, not merged with the new
		// values.
		cfSetting.setCostFunction(costFunction);
	}

	private String getCellText(TableModel tableModel, int row, int column) {
		Object value = tableModel.getValueAt(row, column);
		// A null cell becomes an empty string, and whitespace is trimmed; an empty time cell
		// therefore fails to parse above.
		return value == null ? "" : value.toString().trim();
	}

	/**
	 * Shows the cost model anew after a technical system was loaded or newly created.
	 */
	@Override
	public void update(Observable observable, Object updateObject) {
		if (updateObject instanceof OptionModelNotification) {
			OptionModelNotification.Reason reason = ((OptionModelNotification) updateObject).getReason();
			// All other notification reasons, and non-notification updates, are ignored.
			if (reason == OptionModelNotification.Reason.TechnicalSystemLoaded || reason == OptionModelNotification.Reason.TechnicalSystemNew) {
				this.getEnergyCostToolbar().refreshView();
			}
		}
	}

}
