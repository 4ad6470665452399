/*
 * Builds one JFreeChart time-series chart that overlays every input measurement configured in the
 * option model controller. Each measurement becomes its own series. The chart holds two datasets:
 * a line collection drawn by the renderer at index 0 and a step collection drawn by the renderer
 * at index 1, with isStepSeries choosing the target. The chart is created lazily by getChart,
 * which the constructor triggers through setChartTitle before drawMeasurements fills both
 * collections. Colors and strokes are applied after filling, because they depend on how many
 * series each dataset ended up with.
 */
package energy.evaluation.gui.io;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.AbstractInputMeasurement;
import energy.optionModel.FixedBoolean;
import energy.optionModel.FixedDouble;
import energy.optionModel.FixedInteger;
import energy.optionModel.FixedVariable;
import energy.optionModel.InputMeasurement;
import energy.optionModel.InputMeasurementByTime;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;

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

public class MeasurementChartOverview
{

    private OptionModelController optionModelController;
    private JFreeChart chart;
    /**
     * Series whose measurement reports isStepSeries go to the step collection; all others go to
     * this line collection.
     */
    private TimeSeriesCollection timeSeriesCollectionLine;
    private TimeSeriesCollection timeSeriesCollectionStep;
    private final float lineWidth = 3.0f;
    private final int titleFontSize = 14;

    private String chartTitle;
    private String chartXLabel = "Time";
    private String chartYLabel = "Cost";
    
    @Deprecated
    public MeasurementChartOverview()
    {
    }

    /**
     * The title call creates the chart and wires both datasets before anything is drawn. Drawing
     * is skipped when the controller lists no measurements.
     */
    public MeasurementChartOverview(String title, OptionModelController optionModelController)
    {
        this.optionModelController = optionModelController;
        setChartTitle(title);

        if (getInputMeasurements() != null && getInputMeasurements().size() > 0)
        {
            drawMeasurements();
        }
    }

    private List<AbstractInputMeasurement> getInputMeasurements()
    {
        return this.optionModelController.getInputMeasurements();
    }

    public JFreeChart getChart()
    {
        if (this.chart == null)
        {
            // create the chart
            this.chart = ChartFactory.createTimeSeriesChart(
                    getChartTitle(), // chart title
                    getChartXLabel(), // x axis label
                    getChartYLabel(), // y axis label
                    null, // data
                    true, // include legend
                    false, // tooltips
                    false); // urls

            this.chart.getPlot().setBackgroundPaint(Color.WHITE);
            this.chart.getXYPlot().setDomainGridlinePaint(Color.BLACK);
            this.chart.getXYPlot().setRangeGridlinePaint(Color.BLACK);

            // set up the line and the step data set
            XYPlot plot = (XYPlot) this.chart.getPlot();
            // Index 0 is the line dataset with a line renderer without shapes, and index 1 is the
            // step dataset. setChartLayoutSettings walks these indexes in order.
            plot.setRenderer(0, new XYLineAndShapeRenderer(true, false));
            plot.setDataset(0, getTimeSeriesCollectionLine());
            plot.setRenderer(1, new XYStepRenderer());
            plot.setDataset(1, getTimeSeriesCollectionStep());

            // set yAxis to start at zero
            NumberAxis yAxis = (NumberAxis) this.chart.getXYPlot().getRangeAxis();
            // Both datasets share this range axis, and its auto range always includes zero.
            yAxis.setAutoRangeIncludesZero(true);
        }
        return this.chart;
    }

    private TimeSeriesCollection getTimeSeriesCollectionStep()
    {
        if (this.timeSeriesCollectionStep == null)
        {
            this.timeSeriesCollectionStep = new TimeSeriesCollection();
        }
        return this.timeSeriesCollectionStep;
    }

    private TimeSeriesCollection getTimeSeriesCollectionLine()
    {
        if (this.timeSeriesCollectionLine == null)
        {
            this.timeSeriesCollectionLine = new TimeSeriesCollection();
        }
        return this.timeSeriesCollectionLine;
    }

    /**
     * For each configured measurement, finds its system variable by ID and asks the controller for
     * that variable's measurement. A series is plotted only when the result is an InputMeasurement
     * with entries. Styling and the date format come last because they depend on the final series
     * counts.
     */
    public void drawMeasurements()
    {
        // reset all series of time series collection
        getTimeSeriesCollectionLine().removeAllSeries();
        getTimeSeriesCollectionStep().removeAllSeries();

        // get all measurement data
        List<SystemVariableDefinition> sysVarDefList = this.optionModelController.getTechnicalSystem().getSystemVariables();
        for (AbstractInputMeasurement aimConfigured:optionModelController.getInputMeasurements())
        {
            // Resolves the definition from the technical system's variable list by the
            // measurement's variable ID.
            SystemVariableDefinition sysVariableDefinition = optionModelController.getSystemVariableDefinition(sysVarDefList, aimConfigured.getVariableID() );
            
            AbstractInputMeasurement abstractMeasurement = this.optionModelController.getInputMeasurement(sysVariableDefinition);
            if (abstractMeasurement != null && abstractMeasurement instanceof InputMeasurement)
            {
                InputMeasurement inputMeasurement = (InputMeasurement) abstractMeasurement;
                if (inputMeasurement != null && inputMeasurement.getInputMeasurementByTimeSeries().size() > 0)
                {
                    // get the series name
                    String unit = "-";
                    if (sysVariableDefinition instanceof SystemVariableDefinitionInteger)
                    {
                        unit = ((SystemVariableDefinitionInteger) sysVariableDefinition).getUnit();
                    } else if (sysVariableDefinition instanceof SystemVariableDefinitionDouble)
                    {
                        unit = ((SystemVariableDefinitionDouble) sysVariableDefinition).getUnit();
                    }
                    
                    // Unit is "-" unless the definition is an integer or double type; "P1" with
                    // unit "kW" becomes "P1 [kW]".
                    String title = String.format("%s [%s]",
                            sysVariableDefinition.getVariableID(),
                            unit);

                    // add measurement to chart
                    addInputMeasurement(inputMeasurement, title);
                }
            }
        }

        setChartLayoutSettings();
        setChartXDateFormat(optionModelController.getEvaluationSettings().getTimeFormat());
    }

    /**
     * Builds one series keyed by each entry's point in time. TimeSeries throws a SeriesException
     * when two entries share a time.
     */
    private void addInputMeasurement(InputMeasurement inputMeasurement, String title)
    {
        // new time series and add it to the collection
        TimeSeries series = new TimeSeries(title);
                
        for (InputMeasurementByTime inputMeasurementByTime : inputMeasurement.getInputMeasurementByTimeSeries())
        {
            // Default 0 stays for false booleans and for null or other value types. True plots as
            // 1, and integers and doubles keep their value.
            Number numValue = 0;

            FixedVariable fixedVar = inputMeasurementByTime.getValue();
            if(fixedVar instanceof FixedBoolean)
            {
                boolean boolValue = ((FixedBoolean)fixedVar).isValue();
                if(boolValue == true)
                    numValue = 1;
            }
            else if(fixedVar instanceof FixedInteger)
            {
                numValue = ((FixedInteger)fixedVar).getValue();
            }
            else if(fixedVar instanceof FixedDouble)
            {
                numValue = ((FixedDouble)fixedVar).getValue();
            }
            series.add(new TimeSeriesDataItem(new FixedMillisecond(inputMeasurementByTime.getPointInTime()),numValue));
        }

        // A series lands in exactly one of the two collections, which sets whether it is drawn as
        // steps or as a line.
        if(inputMeasurement.isStepSeries())
                getTimeSeriesCollectionStep().addSeries(series);
            else
                getTimeSeriesCollectionLine().addSeries(series);
    }
    

    /**
     * Stroke and paint are set per renderer by that dataset's own series index. The color counter
     * runs across both renderers so colors do not repeat between datasets. For example, two line
     * series and one step series get colors 0, 1 and 2, while the step series is styled at its
     * renderer's index 0.
     */
    private void setChartLayoutSettings()
    {
        XYPlot plot = (XYPlot) getChart().getPlot();

        //set stroke and color bold
        int colorCount =0;
        for(int i=0;i<plot.getRendererCount();i++)
        {
            XYItemRenderer renderer = plot.getRenderer(i);
            for(int j=0;j<plot.getDataset(i).getSeriesCount();j++)
            {
                renderer.setSeriesStroke(j, new BasicStroke(this.lineWidth));
                renderer.setSeriesPaint(j, GlobalInfo.getChartColor(colorCount));
                colorCount++;
            }
        }
        
    }

    /**
     * Default used only while the chart is first built, before the constructor's title replaces
     * it.
     */
    private String getChartTitle()
    {
        if (this.chartTitle == null)
        {
            this.chartTitle = "Costs for all energy carrier";
        }
        return this.chartTitle;
    }

    /**
     * Called only from the constructor; the getChart call here is what first creates the chart.
     */
    private void setChartTitle(String title)
    {
        this.chartTitle = title;
        Font font = new Font("Verdana", Font.BOLD, titleFontSize);
        getChart().setTitle(new TextTitle(this.chartTitle, font));
    }

    private String getChartXLabel()
    {
        if (this.chartXLabel == null)
        {
            this.chartXLabel = "Time";
        }

        return this.chartXLabel;
    }

    /**
     * Keeps the stored label and the live domain axis in step.
     */
    public void setChartXLabel(String newLabel)
    {
        this.chartXLabel = newLabel;
        ValueAxis axis = getChart().getXYPlot().getDomainAxis();
        axis.setLabel(this.chartXLabel);
    }

    /**
     * The field starts as "Cost", so this fallback applies only after null was stored through the
     * setter.
     */
    private String getChartYLabel()
    {
        if (this.chartYLabel == null)
        {
            this.chartYLabel = "Cost";
        }

        return this.chartYLabel;
    }

    public void setChartYLabel(String newLabel)
    {
        this.chartYLabel = newLabel;
        ValueAxis axis = getChart().getXYPlot().getRangeAxis();
        axis.setLabel(this.chartYLabel);
    }

    /**
     * A null pattern uses the default shown. SimpleDateFormat throws IllegalArgumentException on
     * an invalid pattern, and the DateAxis cast holds because createTimeSeriesChart uses a date
     * domain axis.
     */
    public void setChartXDateFormat(String newTimeFormat)
    {
        if (newTimeFormat == null)
        {
            newTimeFormat = "dd.MM.yy HH:mm";
        }

        DateFormat chartTimeFormatter = new SimpleDateFormat(newTimeFormat);
        DateAxis axis = (DateAxis) getChart().getXYPlot().getDomainAxis();
        axis.setDateFormatOverride(chartTimeFormatter);
    }
}
