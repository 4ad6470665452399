/*
 * Builds a JFreeChart time-series chart from a list of technical-system state evaluations, showing
 * one of four content types: energy flows, energy amounts, costs or I/O values. The constructor
 * runs the matching draw method, which fills a shared TimeSeriesCollection. The first call to
 * getChart then builds the chart lazily on that collection, and setRenderer styles it. Which
 * series exist is decided from the first evaluation only; values for every evaluation are looked
 * up by interface or variable ID, and missing ones become 0. Each added series also gets a
 * selected JCheckBox whose action command is the series key, and this object, as their listener,
 * toggles that series' visibility.
 */
package energy.evaluation.gui.results;

import energy.GlobalInfo;
import energy.GlobalInfo.ChartRenderer;
import energy.OptionModelController;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.FixedBoolean;
import energy.optionModel.FixedDouble;
import energy.optionModel.FixedInteger;
import energy.optionModel.FixedVariable;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionBoolean;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TimeUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public class EvaluationDetailsChart implements ActionListener {
	private OptionModelController optionModelController = null;
	/**
	 * Source for every draw method. Its first element fixes the set of series. A null list is
	 * replaced by an empty one, which leaves the chart without series.
	 */
	private List<TechnicalSystemStateEvaluation> tsStates = null;
	private EvaluationChartContentType evaluationChartContentType;
	private JFreeChart chart;
	private TimeSeriesCollection timeSeriesCollection;
	/**
	 * One checkbox per added series, in the order the series were added. Callers fetch them
	 * through getJCheckBoxVector to place them in a panel.
	 */
	private Vector<JCheckBox> jCheckBoxVector = null;
	/**
	 * Stroke width that setRenderer applies to each series present at the time of the call.
	 */
	private final float lineWidth = 2f;
	private final int titleFontSize = 14;

	private String chartTitle = null;
	private String chartXLabel = "Time";
	private String chartYLabel = "Energy";

	public enum EvaluationChartContentType {
		EnergyFlow, EnergyAmount, Costs, IOValues
	}

	public EvaluationDetailsChart(OptionModelController optionModelController, String title, List<TechnicalSystemStateEvaluation> tsStates, EvaluationChartContentType evaluationChartContentType) {
		super();
		this.optionModelController = optionModelController;
		this.tsStates = tsStates;
		this.chartTitle = title;
		this.evaluationChartContentType = evaluationChartContentType;
		initializes();
	}

	/**
	 * Order matters here: the draw call fills the collection first, then setChartYLabel triggers
	 * the first getChart, and only then does setRenderer style the series that now exist.
	 */
	private void initializes() {

		switch (evaluationChartContentType) {
		case EnergyFlow:
			drawEnergyFlows();
			// This is the first call that reaches getChart(). chartYLabel is assigned before the
			// chart is built, so the new chart already carries this label.
			this.setChartYLabel("Energy Flows");
			// Must follow the draw call, because setRenderer sets stroke and colour only for
			// series already in the collection.
			setRenderer(ChartRenderer.Step_Renderer);
			break;

		case EnergyAmount:
			drawEnergyAmounts();
			this.setChartYLabel("Energy Amounts");
			setRenderer(ChartRenderer.Line_Renderer);
			break;
		case Costs:
			drawCosts();
			this.setChartYLabel("Costs");
			setRenderer(ChartRenderer.Line_Renderer);
			break;
		case IOValues:
			drawIO();
			this.setChartYLabel("I/O - Values");
			setRenderer(ChartRenderer.Step_Renderer);
			break;
		}
	}

	/**
	 * Builds the chart once and returns the same instance afterwards. Because the dataset is the
	 * shared collection, series added or removed later through JFreeChart's dataset events still
	 * show up in this chart.
	 */
	public JFreeChart getChart() {

		if (this.chart == null) {
			// The boolean flags turn the legend on and turn tooltips and URLs off.
			this.chart = ChartFactory.createTimeSeriesChart(getChartTitle(), getChartXLabel(), getChartYLabel(), getTimeSeriesCollection(), true, false, false);
			this.chart.getPlot().setBackgroundPaint(Color.WHITE);
			this.chart.getXYPlot().setDomainGridlinePaint(Color.BLACK);
			this.chart.getXYPlot().setRangeGridlinePaint(Color.BLACK);

			// setChartTitle calls getChart again, but this.chart is already assigned, so that call
			// returns the chart instead of recursing. It replaces the default title with a bold
			// Verdana title.
			this.setChartTitle(getChartTitle());
			this.setChartXDateFormat();

			// set auto-range calculation to 'include zero'
			NumberAxis yAxis = (NumberAxis) this.chart.getXYPlot().getRangeAxis();
			yAxis.setAutoRangeIncludesZero(true);

		}
		return this.chart;
	}

	private TimeSeriesCollection getTimeSeriesCollection() {
		if (this.timeSeriesCollection == null) {
			this.timeSeriesCollection = new TimeSeriesCollection();
		}
		return this.timeSeriesCollection;
	}

	/**
	 * An unmatched renderer type leaves renderer null. Stroke and colour are set by series index
	 * and only for series present now.
	 */
	public void setRenderer(final ChartRenderer rendererType) {
		XYItemRenderer renderer = null;
		switch (rendererType) {
		case Area_Renderer:
			renderer = new XYAreaRenderer();
			break;
		case Line_Renderer:
			renderer = new XYLineAndShapeRenderer(true, false);
			break;
		case Line_and_Shape_Renderer:
			renderer = new XYLineAndShapeRenderer(true, true);
			break;
		case Step_Renderer:
			renderer = new XYStepRenderer();
			break;
		case Step_Area_Renderer:
			renderer = new XYStepAreaRenderer();
			break;
		}
		XYPlot plot = (XYPlot) this.getChart().getPlot();
		plot.setRenderer(renderer);

		// set stroke
		int seriesCount = getChart().getXYPlot().getSeriesCount();
		// One BasicStroke of lineWidth per series index. A series added after this call keeps the
		// renderer's default stroke.
		for (int i = 0; i < seriesCount; i++) {
			getChart().getXYPlot().getRenderer().setSeriesStroke(i, new BasicStroke(lineWidth));
		}
		// Runs after the renderer swap, because series paints belong to the renderer object and a
		// new renderer starts without them.
		this.applyColorSettings();
	}

	/**
	 * Fallback title used when the constructor received a null title.
	 */
	private String getChartTitle() {
		if (this.chartTitle == null) {
			this.chartTitle = "EnergyFlows per Interface";
		}
		return chartTitle;
	}

	public void setChartTitle(String title) {
		this.chartTitle = title;
		Font font = new Font("Verdana", Font.BOLD, titleFontSize);
		this.getChart().setTitle(new TextTitle(this.chartTitle, font));
	}

	/**
	 * Replaces the content-type label with an energy label. The display texts for the kilo prefix
	 * and the hour unit are inserted around "W". No code here calls it.
	 */
	public void setChartAxisLabel() {
		String siPrefix = optionModelController.getDisplayTextForEnergyUnitFactorPrefixSI(EnergyUnitFactorPrefixSI.KILO_K_3);
		String timeUnit = optionModelController.getDisplayTextForTimeUnit(TimeUnit.HOUR_H);
		String yAxisLabel = String.format("Energy [%sW%s]", siPrefix, timeUnit);
		this.setChartYLabel(yAxisLabel);
	}

	private String getChartXLabel() {
		if (this.chartXLabel == null) {
			this.chartXLabel = "Time";
		}
		return this.chartXLabel;
	}

	private String getChartYLabel() {
		if (this.chartYLabel == null) {
			this.chartYLabel = "Energy";
		}
		return this.chartYLabel;
	}

	private void setChartYLabel(String newLabel) {
		this.chartYLabel = newLabel;
		ValueAxis axis = this.getChart().getXYPlot().getRangeAxis();
		axis.setLabel(this.chartYLabel);
	}

	/**
	 * A missing time format is defaulted and also written back into the evaluation settings, so
	 * later readers see the same pattern. The pattern follows SimpleDateFormat rules, and an
	 * invalid one throws IllegalArgumentException.
	 */
	private void setChartXDateFormat() {
		// set time style from evaluation settings
		String timeFormat = optionModelController.getEvaluationSettings().getTimeFormat();
		if (timeFormat == null) {
			timeFormat = "dd.MM.yy HH:mm";
			optionModelController.getEvaluationSettings().setTimeFormat(timeFormat);
		}
		DateFormat chartTimeFormatter = new SimpleDateFormat(timeFormat);

		// The cast holds because createTimeSeriesChart uses a DateAxis as its domain axis.
		DateAxis axis = (DateAxis) this.getChart().getXYPlot().getDomainAxis();
		axis.setDateFormatOverride(chartTimeFormatter);
	}

	private List<TechnicalSystemStateEvaluation> getTechnicalSystemStateEvaluationList() {
		if (tsStates == null) {
			tsStates = new ArrayList<TechnicalSystemStateEvaluation>();
		}
		return tsStates;
	}

	/**
	 * Adds one series per interface of the first evaluation, plotting the flow value of each
	 * state.
	 */
	public void drawEnergyFlows() {

		// clear TimeSeries-Objects
		getTimeSeriesCollection().removeAllSeries();
		// An empty list leaves the collection empty. The return also keeps get(0) from throwing.
		if (getTechnicalSystemStateEvaluationList().size() == 0) {
			return;
		}

		// get list of the involved Interfaces
		TechnicalSystemStateEvaluation tsseStructure = getTechnicalSystemStateEvaluationList().get(0);
		for (UsageOfInterfaces uoi : tsseStructure.getUsageOfInterfaces()) {

			// create TimeSeries-Objects
			String unit = "?"; // unknown
			// The unit comes from the first evaluation only. If that evaluation has no flow, the
			// label shows "?" even when later states carry flows.
			if (uoi.getEnergyFlow() != null) {
				unit = optionModelController.getDisplayTextForEnergyUnitFactorPrefixSI(uoi.getEnergyFlow().getSIPrefix()) + "W";
			}
			TimeSeries flowSeries = new TimeSeries(uoi.getInterfaceID() + " [" + unit + "]");

			for (TechnicalSystemState tss : getTechnicalSystemStateEvaluationList()) {
				// The point is placed at the start of the state: globalTime 3,600,000 minus
				// stateTime 900,000 gives 2,700,000 ms. The step renderer holds the value until
				// the next point. addOrUpdate lets a later state with the same start time
				// overwrite the earlier value.
				flowSeries.addOrUpdate(new TimeSeriesDataItem(new FixedMillisecond(tss.getGlobalTime() - tss.getStateTime()), getEnergyFlowAsDoubleFromInterfaceUsage(tss, uoi.getInterfaceID())));
			}

			this.addTimeSeries(flowSeries);
		}
	}

	/**
	 * Adds a cumulated-amount series and a storage-load series per interface, each only where the
	 * first evaluation has that data, plus one losses series. These points are placed at
	 * globalTime, the end of each state, not its start.
	 */
	public void drawEnergyAmounts() {

		// clear TimeSeries-Objects
		getTimeSeriesCollection().removeAllSeries();
		if (getTechnicalSystemStateEvaluationList().size() == 0) {
			return;
		}

		// get list of the involved interfaces
		TechnicalSystemStateEvaluation tsseStructure = getTechnicalSystemStateEvaluationList().get(0);
		String unit = "";
		for (UsageOfInterfaces interfaceUsage : tsseStructure.getUsageOfInterfaces()) {
			// create TimeSeries-Objects
			if (interfaceUsage.getEnergyAmountCumulated() != null) {
				// --energyAmountCumulated--
				// for getting only the unit
				unit = optionModelController.getDisplayTextForEnergyAmount(interfaceUsage.getEnergyAmountCumulated(), 0).split(" ")[1];
				// The unit is taken as the second space-separated token of the display text. The
				// text must therefore contain a space, or split(" ")[1] throws
				// ArrayIndexOutOfBoundsException.
				TimeSeries cumulatedSeries = new TimeSeries("Cumulative \"" + interfaceUsage.getInterfaceID() + "\" [" + unit + "]");
				for (TechnicalSystemStateEvaluation tsse : getTechnicalSystemStateEvaluationList()) {
					cumulatedSeries.addOrUpdate(new TimeSeriesDataItem(new FixedMillisecond(tsse.getGlobalTime()), getEnergyAmountAsDoubleFromInterfaceUsage(tsse, interfaceUsage.getInterfaceID())));
				}
				this.addTimeSeries(cumulatedSeries);
			}
			// TechnicalSystemStateEvaluation-Term ist für Zugriff auch auf Enthaltene TechnicalSystemStates
			// zwar komisch aber da passts...
			StorageLoads sl = optionModelController.getStorageLoads(tsseStructure, interfaceUsage.getInterfaceID());
			// A storage series exists only if the first evaluation has a load for this interface.
			// Later evaluations without one plot 0 through getStorageLoadAsDoubleFromStorageLoads.
			if (sl != null) {
				// --storageLoad--
				// for getting only the unit
				unit = optionModelController.getDisplayTextForEnergyAmount(sl.getStorageLoad(), 0);

				// Unlike the other unit lookups, this one guards an empty or null display text
				// with "?" before splitting.
				if (unit == null || unit.equals("")) {
					unit = "?";
				} else {
					unit = unit.split(" ")[1];
				}

				// This series is named by the energy carrier, not by the interface ID, and the
				// name also serves as the checkbox action command.
				TimeSeries loadSeries = new TimeSeries("Storage Load \"" + interfaceUsage.getEnergyCarrier().value() + "\" [" + unit + "]");
				for (TechnicalSystemStateEvaluation tsse : getTechnicalSystemStateEvaluationList()) {
					loadSeries.addOrUpdate(new TimeSeriesDataItem(new FixedMillisecond(tsse.getGlobalTime()), getStorageLoadAsDoubleFromStorageLoads(tsse, interfaceUsage.getInterfaceID())));
				}
				this.addTimeSeries(loadSeries);
			}

		}
		// Whether a losses series exists is decided only from the first evaluation. A later
		// evaluation without losses is plotted as 0.
		if (tsseStructure.getEnergyLosses() != null) {
			// --energyLosses--
			// for getting only the unit
			unit = optionModelController.getDisplayTextForEnergyAmount(tsseStructure.getEnergyLosses(), 0).split(" ")[1];
			TimeSeries lossesSeries = new TimeSeries("Energy Losses [" + unit + "]");
			for (TechnicalSystemStateEvaluation tsse : getTechnicalSystemStateEvaluationList()) {
				lossesSeries.addOrUpdate(new TimeSeriesDataItem(new FixedMillisecond(tsse.getGlobalTime()), tsse.getEnergyLosses() == null ? 0 : tsse.getEnergyLosses().getValue()));
			}
			this.addTimeSeries(lossesSeries);
		}
	}

	// add the IO-Data (from Main-TechnicalSystemState)
	// to TimeSeriesCollection
	public void drawIO() {
		// clear TimeSeries-Objects
		getTimeSeriesCollection().removeAllSeries();

		if (getTechnicalSystemStateEvaluationList().size() == 0) {
			return;
		}

		// The variables of the first evaluation's IO list define the series. A variable found only
		// in later evaluations is not plotted.
		TechnicalSystemStateEvaluation tsseStructure = getTechnicalSystemStateEvaluationList().get(0);
		List<FixedVariable> ioList = tsseStructure.getIOlist();
		for (FixedVariable fv : ioList) {
			String unit = "";
			// get the System's SystemVariable to retrieve its unit
			SystemVariableDefinition sysVarDef = optionModelController.getSystemVariableDefinition(optionModelController.getTechnicalSystem().getSystemVariables(), fv.getVariableID());
			// The unit comes from the system's variable definition. Booleans are labelled "0 or 1"
			// because they are plotted as 0.0 or 1.0 below.
			if (sysVarDef instanceof SystemVariableDefinitionBoolean) {
				unit = "0 or 1";
			} else if (sysVarDef instanceof SystemVariableDefinitionInteger) {
				unit = ((SystemVariableDefinitionInteger) sysVarDef).getUnit();
			} else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
				unit = ((SystemVariableDefinitionDouble) sysVarDef).getUnit();
			}
			// No matching definition, or another definition type, leaves the unit empty, so the
			// label shows "?".
			if (unit.equals("")) {
				unit = "?";
			}
			// create TimeSeries-Objects for each IO variable
			TimeSeries varSeries = new TimeSeries(fv.getVariableID() + " [" + unit + "]");
			for (TechnicalSystemStateEvaluation tsse : getTechnicalSystemStateEvaluationList()) {
				// Looked up by ID in each evaluation. A missing or unknown variable plots 0.0, and
				// false plots 0.0 the same way.
				FixedVariable varValue = optionModelController.getVariableState(tsse.getIOlist(), fv.getVariableID());
				double displayValue = 0.0;
				if (varValue instanceof FixedBoolean) {
					FixedBoolean booVar = (FixedBoolean) varValue;
					if (booVar.isValue()) {
						displayValue = 1.0;
					}
				} else if (varValue instanceof FixedDouble) {
					FixedDouble dVar = (FixedDouble) varValue;
					displayValue = dVar.getValue();
				} else if (varValue instanceof FixedInteger) {
					FixedInteger iVar = (FixedInteger) varValue;
					displayValue = iVar.getValue();
				}

				// Placed at the state start, like energy flows, so the step renderer shows each
				// value over the whole state.
				varSeries.addOrUpdate(new TimeSeriesDataItem(new FixedMillisecond(tsse.getGlobalTime() - tsse.getStateTime()), displayValue));
			}
			// add varSeries to TimeSeriesCollection...
			this.addTimeSeries(varSeries);
		}
	}

	// add the Cost-Data (from Main-TechnicalSystemState)
	// to TimeSeriesCollection
	public void drawCosts() {
		// clear TimeSeries-Objects
		getTimeSeriesCollection().removeAllSeries();
		// Adds resulting costs, state costs and one cumulative-cost series per interface of the
		// first evaluation. All of them are placed at globalTime.
		if (getTechnicalSystemStateEvaluationList().size() == 0) {
			return;
		}

		TechnicalSystemStateEvaluation tsseStructure = getTechnicalSystemStateEvaluationList().get(0);
		String costUnit = "";

		// --Resulting Costs--
		costUnit = optionModelController.getCostModel().getCostUnit();
		// All cost series share the single cost unit of the cost model.
		TimeSeries resultingCostsSeries = new TimeSeries("Resulting Costs [" + costUnit + "]");
		for (TechnicalSystemStateEvaluation tsse : getTechnicalSystemStateEvaluationList()) {
			resultingCostsSeries.addOrUpdate(new TimeSeriesDataItem(new FixedMillisecond(tsse.getGlobalTime()), tsse.getResultingCosts()));
		}
		this.addTimeSeries(resultingCostsSeries);

		// --State Costs--
		costUnit = optionModelController.getCostModel().getCostUnit();
		// Reads the same cost-model unit again, so the label matches the resulting-costs series.
		TimeSeries stateCostsSeries = new TimeSeries("State Costs [" + costUnit + "]");
		for (TechnicalSystemStateEvaluation tsse : getTechnicalSystemStateEvaluationList()) {
			stateCostsSeries.addOrUpdate(new TimeSeriesDataItem(new FixedMillisecond(tsse.getGlobalTime()), tsse.getStateCosts()));
		}
		this.addTimeSeries(stateCostsSeries);

		// --Cumulative Costs of Usage Of Interfaces--
		// An interface missing from a later evaluation is plotted as 0.
		for (UsageOfInterfaces interfaceUsage : tsseStructure.getUsageOfInterfaces()) {
			// costUnit still holds the cost-model unit from above.
			TimeSeries cumulatedSeries = new TimeSeries("Cumulative Costs \"" + interfaceUsage.getInterfaceID() + "\" [" + costUnit + "]");

			for (TechnicalSystemStateEvaluation tsse : getTechnicalSystemStateEvaluationList()) {
				UsageOfInterfaces uoi = optionModelController.getUsageOfInterfaces(tsse.getUsageOfInterfaces(), interfaceUsage.getInterfaceID());
				cumulatedSeries.addOrUpdate(new TimeSeriesDataItem(new FixedMillisecond(tsse.getGlobalTime()), uoi == null ? 0 : uoi.getCostsCumulated()));

			}
			this.addTimeSeries(cumulatedSeries);
		}
	}

	/**
	 * Returns 0 when the interface is missing from this state or has no flow. Callers cannot tell
	 * a missing value from a real zero.
	 */
	private double getEnergyFlowAsDoubleFromInterfaceUsage(TechnicalSystemState tsState, String interfaceID) {
		double energyFlow = 0;
		UsageOfInterfaces uoi = optionModelController.getUsageOfInterfaces(tsState.getUsageOfInterfaces(), interfaceID);
		if (uoi != null && uoi.getEnergyFlow() != null) {
			energyFlow = uoi.getEnergyFlow().getValue();
		}
		return energyFlow;
	}

	/**
	 * Same lookup as for flows, reading the cumulated energy amount instead, with 0 for a missing
	 * interface or amount.
	 */
	private double getEnergyAmountAsDoubleFromInterfaceUsage(TechnicalSystemState tsState, String interfaceID) {
		double energyAmount = 0;
		UsageOfInterfaces interfaceUsage = optionModelController.getUsageOfInterfaces(tsState.getUsageOfInterfaces(), interfaceID);
		if (interfaceUsage != null && interfaceUsage.getEnergyAmountCumulated() != null) {
			energyAmount = interfaceUsage.getEnergyAmountCumulated().getValue();
		}
		return energyAmount;
	}

	/**
	 * Asks the controller for the storage load of this state and interface, with 0 when none
	 * exists or it has no load value.
	 */
	private double getStorageLoadAsDoubleFromStorageLoads(TechnicalSystemState tsState, String interfaceID) {
		double energyAmount = 0;
		StorageLoads sl = optionModelController.getStorageLoads(tsState, interfaceID);
		if (sl != null && sl.getStorageLoad() != null) {
			energyAmount = sl.getStorageLoad().getValue();
		}
		return energyAmount;
	}

	/**
	 * The series key string serves as both the checkbox text and its action command.
	 * actionPerformed finds the series again by comparing that string.
	 */
	public void addTimeSeries(TimeSeries series) {
		this.getTimeSeriesCollection().addSeries(series);

		// freshly added series
		// create and add a checkBox for showing the series
		JCheckBox jCheckBoxSeries = new JCheckBox(series.getKey().toString());
		jCheckBoxSeries.setActionCommand(series.getKey().toString());
		jCheckBoxSeries.addActionListener(this);
		// Starts selected to match the series, which is visible when added.
		jCheckBoxSeries.setSelected(true);
		this.getJCheckBoxVector().add(jCheckBoxSeries);
	}

	/**
	 * Lazily created. Callers get the live vector, so checkboxes added by later draw calls appear
	 * in it as well.
	 */
	public Vector<JCheckBox> getJCheckBoxVector() {
		if (jCheckBoxVector == null) {
			jCheckBoxVector = new Vector<JCheckBox>();
		}
		return jCheckBoxVector;
	}

	/**
	 * Toggles visibility for the series whose key equals the checkbox command. The loop checks
	 * every series, so each one with that key is toggled.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		if (command != null) {

			// find the corresponding Timeseries
			for (int index = 0; index < getTimeSeriesCollection().getSeriesCount(); index++) {
				TimeSeries timeSeries = getTimeSeriesCollection().getSeries(index);
				if (timeSeries.getKey().toString().equals(command)) {
					XYPlot plot = (XYPlot) this.getChart().getPlot();
					// The current state is read from item 0 of the series and set back inverted at
					// series level. Two clicks therefore restore the original visibility.
					boolean flag = plot.getRenderer().getItemVisible(index, 0);
					plot.getRenderer().setSeriesVisible(index, !flag);
				}
			}
		}
	}

	/**
	 * Assigns colours by series index from the global palette, so the colour follows the series'
	 * position in the collection.
	 */
	private void applyColorSettings() {
		XYItemRenderer renderer = getChart().getXYPlot().getRenderer();
		for (int i = 0; i < getTimeSeriesCollection().getSeriesCount(); i++) {
			renderer.setSeriesPaint(i, GlobalInfo.getChartColor(i));
		}
	}

}
