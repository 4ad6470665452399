/*
 * Draws the energy flow of one state on one technical interface into a lazily built JFreeChart.
 * setEnergyFlow stores the state, interface and flow and draws them; afterwards update redraws on
 * controller notifications, so setEnergyFlow must come first and update does nothing before it.
 * drawEnergyFlow rebuilds the single series, the axis labels and the renderer each time. Fixed,
 * calculated and dynamic flows become a two-point constant line, while measured flows get one
 * point per measurement. Calculated values are asked of the option model calculation through a
 * state evaluation built for the end of the state.
 */
package energy.optionModel.gui.energyflow;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.SelectionNotification;
import energy.UnitConverter;
import energy.calculations.AbstractOptionModelCalculation;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.AbstractEnergyFlowInWatt;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowDynamic;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowInWattCalculated;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyMeasurement;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TimeUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.util.Observable;
import java.util.Observer;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The chart of the energy flow of one state and technical interface over the duration of the
 * state. It observes the controller and draws the flow anew when the flow is notified as selected
 * (as its panels do after each edit) and on every option model notification, e.g. an edited
 * transition that changes the duration of the state.
 */
@SuppressWarnings("deprecation")
public class EnergyFlowChart implements Observer {

	private OptionModelController optionModelController;
	private String chartTitle;

	private State state;
	private TechnicalInterface technicalInterface;
	private AbstractEnergyFlow energyFlow;

	/**
	 * Both are built lazily. The series collection is the chart's dataset, so clearing and
	 * refilling it redraws the same chart object.
	 */
	private JFreeChart chart;
	private XYSeriesCollection xySeriesCollection;
	private final float lineWidth = 2f;
	private final int titleFontSize = 14;

	/**
	 * Creates the chart and registers it as observer of the controller.
	 * 
	 * @param optionModelController the controller of the option model
	 * @param chartTitle the title of the chart
	 */
	public EnergyFlowChart(OptionModelController optionModelController, String chartTitle) {
		this.optionModelController = optionModelController;
		this.chartTitle = chartTitle;
		this.optionModelController.addObserver(this);
	}

	/**
	 * Returns the JFreeChart of this chart.
	 * 
	 * @return The chart.
	 */
	public JFreeChart getChart() {
		if (chart == null) {
			// No legend, tooltips or URLs are needed, since there is only one series, named by the
			// interface ID.
			chart = ChartFactory.createXYLineChart(this.chartTitle, "Time", "Energy Flow", this.getXYSeriesCollection(), PlotOrientation.VERTICAL, false, false, false);
			chart.setTitle(new TextTitle(this.chartTitle, new Font("Verdana", Font.BOLD, titleFontSize)));
			// White background with black grid lines. The range axis also always includes zero, so
			// a constant flow is not autoscaled into a thin band around its own value and is shown
			// against the zero line.
			chart.getPlot().setBackgroundPaint(Color.WHITE);
			chart.getXYPlot().setDomainGridlinePaint(Color.BLACK);
			chart.getXYPlot().setRangeGridlinePaint(Color.BLACK);
			((NumberAxis) chart.getXYPlot().getRangeAxis()).setAutoRangeIncludesZero(true);
		}
		return chart;
	}

	private XYSeriesCollection getXYSeriesCollection() {
		if (xySeriesCollection == null) {
			xySeriesCollection = new XYSeriesCollection();
		}
		return xySeriesCollection;
	}

	/**
	 * Sets the energy flow to show and draws it.
	 * 
	 * @param state the state of the flow
	 * @param technicalInterface the interface of the flow
	 * @param energyFlow the energy flow
	 */
	public void setEnergyFlow(State state, TechnicalInterface technicalInterface, AbstractEnergyFlow energyFlow) {
		this.state = state;
		this.technicalInterface = technicalInterface;
		this.energyFlow = energyFlow;
		this.drawEnergyFlow();
	}

	/**
	 * Draws the energy flow: a fixed or calculated flow as a constant line over the duration of the
	 * state, a measured flow through its measurements. The time is shown in the format time unit
	 * of the state (milliseconds without one), the flow in the SI prefix of its first value.
	 */
	private void drawEnergyFlow() {
		// Every draw starts from an empty dataset, so exactly one series is shown at a time.
		this.getXYSeriesCollection().removeAllSeries();

		TimeUnit timeUnit = this.state.getFormatTimeUnit() == null ? TimeUnit.MILLISECOND_MS : this.state.getFormatTimeUnit();
		// The state's duration, converted by the controller to milliseconds, gives the end of a
		// constant line and the time passed to a calculation.
		long durationMillis = this.optionModelController.getDurationInMilliseconds(this.optionModelController.getStateDuration(this.state));
		EnergyUnitFactorPrefixSI siPrefix = EnergyUnitFactorPrefixSI.NONE_0;
		XYSeries series = new XYSeries(this.technicalInterface.getInterfaceID());
		boolean isStepSeries = false;

		if (this.energyFlow instanceof EnergyFlowMeasured) {
			EnergyFlowMeasured energyFlowMeasured = (EnergyFlowMeasured) this.energyFlow;
			isStepSeries = energyFlowMeasured.isStepSeries();
			// All points share the prefix of the first measurement. For example, a list of 2 kW
			// and 500 W is drawn in kW as 2 and 0.5. An empty list, or a first value without a
			// prefix, keeps plain watt.
			if (energyFlowMeasured.getMeasurments().isEmpty() == false && energyFlowMeasured.getMeasurments().get(0).getEnergyFlow().getSIPrefix() != null) {
				siPrefix = energyFlowMeasured.getMeasurments().get(0).getEnergyFlow().getSIPrefix();
			}
			for (EnergyMeasurement energyMeasurement : energyFlowMeasured.getMeasurments()) {
				// Each value goes through watt to the common prefix, and each point in time is
				// converted into the state's time unit.
				series.add(UnitConverter.convertDuration(energyMeasurement.getPointInTime(), timeUnit),
						UnitConverter.convertEnergyFlowInWatt(UnitConverter.convertEnergyFlowToWatt(energyMeasurement.getEnergyFlow()), siPrefix));
			}
		} else {
			// A general flow without a value yet has nothing to draw.
			EnergyFlowInWatt energyFlowInWatt = null;
			if (this.energyFlow instanceof EnergyFlow) {
				AbstractEnergyFlowInWatt abstractEnergyFlowInWatt = ((EnergyFlow) this.energyFlow).getEnergyFlow();
				// A fixed value is drawn as it is; a calculated one is asked of the calculation
				// for the whole duration.
				if (abstractEnergyFlowInWatt instanceof EnergyFlowInWatt) {
					energyFlowInWatt = (EnergyFlowInWatt) abstractEnergyFlowInWatt;
				} else if (abstractEnergyFlowInWatt instanceof EnergyFlowInWattCalculated) {
					energyFlowInWatt = this.getCalculatedEnergyFlow(durationMillis);
				}
			} else if (this.energyFlow instanceof EnergyFlowDynamic) {
				// A dynamic flow also takes its single value from the calculation.
				energyFlowInWatt = this.getCalculatedEnergyFlow(durationMillis);
			}
			// With no value (a general flow not yet set, or no calculation), the series stays
			// empty. It is still added, so the labels and renderer are set all the same.
			if (energyFlowInWatt != null) {
				if (energyFlowInWatt.getSIPrefix() != null) {
					siPrefix = energyFlowInWatt.getSIPrefix();
				}
				double value = UnitConverter.convertEnergyFlowInWatt(UnitConverter.convertEnergyFlowToWatt(energyFlowInWatt), siPrefix);
				// The two points make a constant line from the start to the end of the state; with
				// a duration of 60000 ms shown in seconds, it runs from (0, v) to (60, v).
				series.add(0, value);
				series.add(UnitConverter.convertDuration(durationMillis, timeUnit), value);
			}
		}

		this.getXYSeriesCollection().addSeries(series);
		// The axis labels follow the unit and prefix chosen above, so they change with the flow.
		this.getChart().getXYPlot().getDomainAxis().setLabel("Time [" + this.optionModelController.getDisplayTextForTimeUnit(timeUnit) + "]");
		this.getChart().getXYPlot().getRangeAxis().setLabel("Energy Flow [" + this.optionModelController.getDisplayTextForEnergyUnitFactorPrefixSI(siPrefix) + "W]");

		// The renderer is replaced on every draw because a measured flow may switch between step
		// and line series. The step renderer holds each value until the next point.
		XYItemRenderer renderer = isStepSeries ? new XYStepRenderer() : new XYLineAndShapeRenderer(true, true);
		renderer.setSeriesStroke(0, new BasicStroke(this.lineWidth));
		renderer.setSeriesPaint(0, GlobalInfo.getChartColor(0));
		this.getChart().getXYPlot().setRenderer(renderer);
	}

	/**
	 * Asks the calculation of the option model for the flow of the interface during the whole state.
	 * 
	 * @param durationMillis the duration of the state
	 * @return The calculated flow, null if the technical system names no calculation.
	 */
	private EnergyFlowInWatt getCalculatedEnergyFlow(long durationMillis) {
		AbstractOptionModelCalculation calculation = this.optionModelController.getOptionModelCalculation();
		if (calculation == null) return null;

		// The evaluation describes the state at its end: the state time and the global time both
		// equal the duration.
		TechnicalSystemStateEvaluation tsse = new TechnicalSystemStateEvaluation();
		for (TechnicalInterfaceConfiguration tic : this.optionModelController.getTechnicalSystem().getInterfaceConfigurations()) {
			// There is no break, so if several configurations contain the state, the last one's ID
			// is used; if none does, no config ID is set.
			if (tic.getSystemStates().contains(this.state)) {
				tsse.setConfigID(tic.getConfigID());
			}
		}
		tsse.setStateID(this.state.getStateID());
		tsse.setGlobalTime(durationMillis);
		tsse.setStateTime(durationMillis);
		// The IO list is the one the controller creates for a fresh TechnicalSystemState.
		tsse.getIOlist().addAll(this.optionModelController.createTechnicalSystemStateIOList(new TechnicalSystemState(), true));
		// The calculation's result is returned as it is, null included, and drawEnergyFlow treats
		// null as no value.
		return calculation.getEnergyFlow(AbstractOptionModelCalculation.EnergyFlowType.EnergyFlow, tsse, this.technicalInterface, true);
	}

	/**
	 * Removes the chart as observer from the controller.
	 */
	public void deleteOptionModelObserver() {
		this.optionModelController.deleteObserver(this);
	}

	/**
	 * Draws the flow anew, when it is notified as selected or the option model notifies a change.
	 */
	@Override
	public void update(Observable observable, Object notification) {
		// Before setEnergyFlow has been called there is nothing to draw.
		if (this.energyFlow == null) return;
		// Any option model change redraws the chart, since it may change the state's duration. A
		// selection redraws only when it is this very flow object, compared by identity, which is
		// how the panels report their edits.
		if (notification instanceof OptionModelNotification
				|| (notification instanceof SelectionNotification && ((SelectionNotification) notification).getSelectedObject() == this.energyFlow)) {
			this.drawEnergyFlow();
		}
	}

}
