/*
 * Builds a JFreeChart time-series chart of a single cost function, the one chosen by the energy
 * carrier and direction in the given cost-function setting. The chart is created lazily on the
 * first getChart call and always plots the same TimeSeriesCollection. drawCostFunction clears and
 * refills that collection in place, so the chart follows without being rebuilt. setRenderer swaps
 * the drawing style and then reapplies line width and colours to the series present at that
 * moment.
 */
package energy.evaluation.gui.costs;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.CostFunction;
import energy.optionModel.CostModel;
import energy.optionModel.CostsByTime;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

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

public class EnergyCostChart {
	private OptionModelController optionModelController;
	/**
	 * Picks the cost function to plot by its energy carrier and direction; when it is null the
	 * constructor draws nothing.
	 */
	private CostModel.CostFunctions cfSetting;
	
	private JFreeChart chart;
	/**
	 * The one dataset handed to the chart when it is created; it is refilled rather than replaced,
	 * so the plot keeps pointing at it.
	 */
	private TimeSeriesCollection timeSeriesCollection;
	private final float lineWidth = 3;

	private final int titleFontSize = 14;
	private String chartTitle;
	private String chartXLabel = "Time"; 
	private String chartYLabel = "Cost";
	
	
	
	@Deprecated
	public EnergyCostChart(){
	}
	
	public EnergyCostChart(String title, OptionModelController optionModelController, CostModel.CostFunctions cfSetting) {
		this.optionModelController = optionModelController;
		this.cfSetting = cfSetting;
		// This call also creates the chart, because setChartTitle goes through getChart, so the
		// chart exists before drawCostFunction fills its dataset.
		setChartTitle(title);
		
		if (this.cfSetting != null) {
			drawCostFunction();
		}
	}
	
	private CostModel getCostModel(){
		return optionModelController.getCostModel();
	}
	
	
	public JFreeChart getChart(){
		if (this.chart == null){		
			// The legend is on and tooltips and URLs are off; the domain axis of a time-series
			// chart is a DateAxis, which setChartXDateFormat relies on.
			this.chart = ChartFactory.createTimeSeriesChart(getChartTitle(), getChartXLabel(), getChartYLabel(), 
					getTimeSeriesCollection(), true, false, false);
			this.chart.getPlot().setBackgroundPaint(Color.WHITE);
			this.chart.getXYPlot().setDomainGridlinePaint(Color.BLACK);
			this.chart.getXYPlot().setRangeGridlinePaint(Color.BLACK);
			// getChart has already stored the new chart, so the nested getChart inside
			// setChartTitle returns it instead of building another.
			this.setChartTitle(this.getChartTitle());
			NumberAxis yAxis = (NumberAxis)this.chart.getXYPlot().getRangeAxis();
			// Keeps zero on the cost axis, so values between 10 and 20 are shown on an axis that
			// starts at 0 rather than 10.
			yAxis.setAutoRangeIncludesZero(true);
		}
		return this.chart;
	}
	
	public void setRenderer(GlobalInfo.ChartRenderer rendererType) {
	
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

			// An unmatched type leaves the renderer null, and that null is what the plot receives.
			default:
				break;
		}
		
		XYPlot plot =  this.getChart().getXYPlot();
		plot.setRenderer(renderer);

			// Only series that exist now get the wider stroke; series added by a later
			// drawCostFunction keep the renderer's default until this method runs again.
			int seriesCount = this.getChart().getXYPlot().getSeriesCount();
			for (int i = 0; i < seriesCount; i++) {
				this.getChart().getXYPlot().getRenderer().setSeriesStroke(i, new BasicStroke(this.lineWidth));
			}
		
		this.applyColorSettings();
	}	
	
	private String getChartTitle(){
		if (this.chartTitle == null){
			this.chartTitle = "Cost Function";
		}
		return this.chartTitle;
	}
	
	public void setChartTitle(String title) {
		this.chartTitle = title;
		Font font = new Font("Verdana", Font.BOLD, titleFontSize);
		// getChart runs before the TextTitle argument is read, so on the first call a null title
		// has already been replaced by the default from getChartTitle.
		this.getChart().setTitle(new TextTitle(this.chartTitle, font));
	}
	
	private String getChartXLabel(){
		if (this.chartXLabel == null){
			this.chartXLabel = "Time";
		}
		return this.chartXLabel;
	}
	
	void setChartXLabel(String newLabel){
		this.chartXLabel = newLabel;
		ValueAxis axis = this.getChart().getXYPlot().getDomainAxis();
		axis.setLabel(chartXLabel);
	}

	private String getChartYLabel(){
		if (this.chartYLabel == null){
			this.chartYLabel  = "Cost";
		}
		return this.chartYLabel;
	}

	public void setChartYLabel(String newLabel){
		this.chartYLabel = newLabel;
		ValueAxis axis = this.getChart().getXYPlot().getRangeAxis();
		axis.setLabel(chartYLabel);
	}
	
	public void setChartXDateFormat(String newTimeFormat){
		// A null format falls back to day.month.year hours:minutes; an invalid pattern makes
		// SimpleDateFormat throw IllegalArgumentException.
		if (newTimeFormat == null) newTimeFormat = "dd.MM.yy HH:mm"; 
		DateFormat chartTimeFormatter = new SimpleDateFormat(newTimeFormat);
		
		DateAxis axis = (DateAxis)this.getChart().getXYPlot().getDomainAxis();
		axis.setDateFormatOverride(chartTimeFormatter);
	}
	

	
	private TimeSeriesCollection getTimeSeriesCollection(){
		if (this.timeSeriesCollection == null){
			this.timeSeriesCollection = new TimeSeriesCollection();
		}
		return this.timeSeriesCollection;
	}
	
	public void drawCostFunction(){
		// Clearing first means a redraw replaces the old curve instead of adding a second one.
		getTimeSeriesCollection().removeAllSeries();
	
		CostFunction costFunction = this.optionModelController.getCostFunction(this.getCostModel(), this.cfSetting.getEnergyCarrier(), this.cfSetting.getDirection());
		// A missing or empty cost function leaves the chart empty, but the date format below is
		// still applied.
		if ((costFunction != null) && (costFunction.getCostsByTimeSeries().size() > 0)){
			String title = String.format("%s - %s", this.cfSetting.getEnergyCarrier().value(), this.cfSetting.getDirection().value());
			TimeSeries series = new TimeSeries(title);
			for (CostsByTime cost : costFunction.getCostsByTimeSeries()) {
				// Each point is placed at a fixed millisecond; JFreeChart rejects a second point
				// at the same instant with a SeriesException.
				series.add(new TimeSeriesDataItem(new FixedMillisecond(cost.getPointInTime()), cost.getCostValue()));
			}
			this.getTimeSeriesCollection().addSeries(series);
		}
		this.setChartXDateFormat(this.optionModelController.getEvaluationSettings().getTimeFormat());
	}
	
	
	/**
	 * Series index i gets GlobalInfo colour i, so the first series always takes colour 0.
	 */
	private void applyColorSettings(){
		XYItemRenderer renderer = this.getChart().getXYPlot().getRenderer();
		
		for (int i = 0; i < this.getTimeSeriesCollection().getSeriesCount(); i++){
			renderer.setSeriesPaint(i, GlobalInfo.getChartColor(i));
		}
	}
}
