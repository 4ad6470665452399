/*
 * Builds one overview chart with a curve for every energy carrier and connectivity pair that has a
 * non-empty cost function. Step-type cost functions go into one dataset drawn by a step renderer,
 * and all others go into a second dataset drawn as plain lines. drawCostFunction refills both
 * datasets and then calls setChartLayoutSettings, which numbers colours across the two datasets so
 * that line and step curves never share a colour. The chart is created lazily by getChart, and the
 * constructor reaches it through setChartTitle.
 */
package energy.evaluation.gui.costs;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.Connectivity;
import energy.optionModel.CostFunction;
import energy.optionModel.CostModel;
import energy.optionModel.CostsByTime;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EvaluationSettings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;

public class EnergyCostChartOverview {
	private OptionModelController optionModelController;
	
	private JFreeChart chart;
	/**
	 * Dataset 0 of the plot, holding the non-step cost functions.
	 */
	private TimeSeriesCollection timeSeriesCollectionLine;
	/**
	 * Dataset 1 of the plot, holding the step cost functions.
	 */
	private TimeSeriesCollection timeSeriesCollectionStep;
	private final float lineWidth = 3;

	private final int titleFontSize = 14;
	private String chartTitle;
	private String chartXLabel = "Time"; 
	private String chartYLabel = "Cost";
	
	
	@Deprecated
	public EnergyCostChartOverview(){
	}
	
	public EnergyCostChartOverview(String title, OptionModelController optionModelController){
		this.optionModelController = optionModelController;
		this.setChartTitle(title);
		
		// Drawing is skipped when there is no cost model or it holds no cost functions, which
		// leaves an empty chart with only its title.
		if ((this.getCostModel() != null)
				&& (this.getCostModel().getCostFunctions().size() > 0)){
			this.drawCostFunction();
		}
	}
	
	private EvaluationSettings getEvaluationSettings(){
		return this.optionModelController.getEvaluationSettings();
	}
	
	private CostModel getCostModel(){
		return this.optionModelController.getCostModel();
	}
	
	
	public JFreeChart getChart(){
		if (this.chart == null){		
			this.chart = ChartFactory.createTimeSeriesChart(this.getChartTitle(), this.getChartXLabel(), this.getChartYLabel(), 
					null, true, false, false);
			this.chart.getPlot().setBackgroundPaint(Color.WHITE);
			this.chart.getXYPlot().setDomainGridlinePaint(Color.BLACK);
			this.chart.getXYPlot().setRangeGridlinePaint(Color.BLACK);
			
			XYPlot plot = (XYPlot) this.chart.getPlot();
            // Index 0 draws lines without point shapes; index 1 below draws steps, each value held
            // until the next point in time.
            plot.setRenderer(0, new XYLineAndShapeRenderer(true, false));
            plot.setDataset(0, this.getTimeSeriesCollectionLine());
            plot.setRenderer(1, new XYStepRenderer());
            plot.setDataset(1, this.getTimeSeriesCollectionStep());
			
			NumberAxis yAxis = (NumberAxis)this.chart.getXYPlot().getRangeAxis();
			// Keeps zero visible on the cost axis even when every cost is positive.
			yAxis.setAutoRangeIncludesZero(true); 
		}
		return this.chart;
	}
	
	private TimeSeriesCollection getTimeSeriesCollectionStep(){
		if (this.timeSeriesCollectionStep == null){
			this.timeSeriesCollectionStep = new TimeSeriesCollection();
		}
		return this.timeSeriesCollectionStep;
	}
	
	private TimeSeriesCollection getTimeSeriesCollectionLine(){
		if (this.timeSeriesCollectionLine == null){
			this.timeSeriesCollectionLine = new TimeSeriesCollection();
		}
		return this.timeSeriesCollectionLine;
	}
	
	public void drawCostFunction(){
		// Both collections are cleared so a redraw replaces the earlier curves instead of
		// duplicating them.
		this.getTimeSeriesCollectionLine().removeAllSeries();
		this.getTimeSeriesCollectionStep().removeAllSeries();
		
		// Every combination of carrier and connectivity is tried; missing or empty functions are
		// skipped, so the legend lists only pairs that have data.
		for (EnergyCarrier energyCarrier : EnergyCarrier.values()) {
			for (Connectivity connectivity : Connectivity.values()) {
				CostFunction costFunction = this.optionModelController.getCostFunction(this.getCostModel(), energyCarrier, connectivity);
				if ((costFunction != null) && (costFunction.getCostsByTimeSeries().size() > 0)){
					String title = String.format("%s - %s", energyCarrier.value(), connectivity.value());
					addCostFunction(costFunction, title);
				}
			}
		}
		
		// Layout runs after all series are added, because strokes and colours are set only for
		// series that already exist.
		setChartLayoutSettings();			
		this.setChartXDateFormat(this.getEvaluationSettings().getTimeFormat());
	}
	
	private void addCostFunction(CostFunction costFunction, String title) {
		TimeSeries series = new TimeSeries(title);
		List<CostsByTime> costData = costFunction.getCostsByTimeSeries();
		
		for (int i = 0; i < costData.size(); i++) {
			// Each cost value is placed at a fixed millisecond; JFreeChart throws a
			// SeriesException if two entries share the same instant.
			series.add(new TimeSeriesDataItem(new FixedMillisecond(costData.get(i).getPointInTime()), costData.get(i).getCostValue()));
		}
		
		//Add series to the corresponding collection
		
		if (costFunction.isStepSeries()) {
			this.getTimeSeriesCollectionStep().addSeries(series);
		} else {
			this.getTimeSeriesCollectionLine().addSeries(series);
		}
	}
	
	private void setChartLayoutSettings() {
		XYPlot plot = (XYPlot) this.getChart().getPlot();
		
		int colorCount = 0;
		// colorCount runs across both renderers: with two line series and one step series, the
		// lines get colours 0 and 1 and the step series gets colour 2.
		for (int i = 0; i < plot.getRendererCount(); i++ ) {
			XYItemRenderer renderer = plot.getRenderer(i);
			for (int j = 0; j < plot.getDataset(i).getSeriesCount(); j++) {
				// Series indices restart at zero in each renderer, while the colour number keeps
				// counting.
				renderer.setSeriesStroke(j, new BasicStroke(this.lineWidth));
				renderer.setSeriesPaint(j, GlobalInfo.getChartColor(colorCount));
				colorCount++;
			}
		}
	}
	
	private String getChartTitle(){
		if (this.chartTitle == null){
			this.chartTitle = "Costs for all energy carrier";
		}
		return this.chartTitle;
	}

	private void setChartTitle(String title) {
		this.chartTitle = title;
		Font font = new Font("Verdana", Font.BOLD, titleFontSize);
		// getChart runs before the TextTitle argument is evaluated, so on the first call a null
		// title has already been replaced by the default text.
		this.getChart().setTitle(new TextTitle(this.chartTitle, font));
	}
	
	private String getChartXLabel(){
		if (this.chartXLabel == null){
			this.chartXLabel = "Time";
		}
		return this.chartXLabel;
	}
	
	public void setChartXLabel(String newLabel){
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
		// A null format falls back to day.month.year hours:minutes; the cast works because a
		// time-series chart uses a DateAxis for time.
		if (newTimeFormat == null) newTimeFormat = "dd.MM.yy HH:mm"; 
		DateFormat chartTimeFormatter = new SimpleDateFormat(newTimeFormat);
		
		DateAxis axis = (DateAxis)this.getChart().getXYPlot().getDomainAxis();
		axis.setDateFormatOverride(chartTimeFormatter);
	}
}
