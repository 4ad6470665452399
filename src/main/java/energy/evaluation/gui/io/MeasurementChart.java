/*
 * Builds a JFreeChart time-series chart of the input measurement recorded for one system variable,
 * reading both the data and the evaluation time format from the option model controller. The chart
 * is created lazily by getChart. The constructor triggers that through setChartTitle, and every
 * setter reaches the chart the same way. A single TimeSeriesCollection is the chart's dataset, and
 * drawInputMeasurement clears and refills it in place. setRenderer swaps the plot renderer and
 * styles only the series present at that moment, so call it after drawing.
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

public class MeasurementChart
{

    /**
     * Source of the measurement and of the evaluation settings; stays null after the deprecated
     * no-argument constructor.
     */
    private OptionModelController optionModelController;
    /**
     * Variable whose measurement is plotted; when it is null the constructor draws nothing.
     */
    private SystemVariableDefinition sysVariableDefinition;
    private JFreeChart chart;
    /**
     * The chart's only dataset, kept for the object's lifetime so refilling it updates the
     * existing chart.
     */
    private TimeSeriesCollection timeSeriesCollection;
    private final float lineWidth = 3.0f;
    private final int titleFontSize = 14;

    /**
     * Null until stored, so the chart is first built with the title returned by getChartTitle and
     * only then gets the constructor's title.
     */
    private String chartTitle;
    private String chartXLabel = "Time";
    private String chartYLabel = "Cost";
    
    @Deprecated
    public MeasurementChart()
    {
    }

    /**
     * setChartTitle also creates the chart through getChart, so the chart exists even when the
     * definition is null and no data is drawn.
     */
    public MeasurementChart(String title, OptionModelController optionModelController, SystemVariableDefinition sysVarDef)
    {
        this.optionModelController = optionModelController;
        this.sysVariableDefinition = sysVarDef;
        setChartTitle(title);

        if (sysVariableDefinition != null)
        {
            drawInputMeasurement();
        }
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
                    getTimeSeriesCollection(), // data
                    true, // include legend
                    false, // tooltips
                    false); // urls

            this.chart.getPlot().setBackgroundPaint(Color.WHITE);
            this.chart.getXYPlot().setDomainGridlinePaint(Color.BLACK);
            this.chart.getXYPlot().setRangeGridlinePaint(Color.BLACK);

            // The chart field is assigned above, so the nested getChart call inside setChartTitle
            // returns it instead of building a second chart.
            setChartTitle(getChartTitle());
            
            // set yAxis to start at zero
            NumberAxis yAxis = (NumberAxis) this.chart.getXYPlot().getRangeAxis();
            // createTimeSeriesChart uses a NumberAxis for the range, so the cast holds. With this
            // flag, values from 50 to 60 still give an axis that starts at 0.
            yAxis.setAutoRangeIncludesZero(true);
        }
        return this.chart;
    }

    /**
     * Replacing the renderer discards stroke and paint set on the old one. Only series indexes
     * that exist now get the wide stroke and color, and series added later keep the renderer
     * defaults.
     */
    public void setRenderer(GlobalInfo.ChartRenderer rendererType)
    {
        XYItemRenderer renderer = null;

        switch (rendererType)
        {
            case Area_Renderer:
                renderer = new XYAreaRenderer();
                break;
            case Line_Renderer:
                renderer = new XYLineAndShapeRenderer(true, false); // false = don't show shapes
                break;
            case Line_and_Shape_Renderer:
                renderer = new XYLineAndShapeRenderer(true, true); // true = show shapes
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

        // set stroke to bold
        for (int i = 0; i < getChart().getXYPlot().getSeriesCount(); i++)
        {
            // Stroke is stored on the renderer per series index, not on the series itself.
            getChart().getXYPlot().getRenderer().setSeriesStroke(i, new BasicStroke(this.lineWidth));
        }

        applyColorSettings();
    }

    /**
     * Stores the default on first read, so later reads return the same text.
     */
    private String getChartTitle()
    {
        if (this.chartTitle == null)
        {
            this.chartTitle = "Cost Function";
        }
        return this.chartTitle;
    }

    /**
     * Replaces the whole title with a new bold font each call, and creates the chart first if it
     * does not exist yet.
     */
    public void setChartTitle(String title)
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
     * Updates the stored label and the live domain axis together, so the chart and the field stay
     * in step.
     */
    void setChartXLabel(String newLabel)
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
            this.chartYLabel = "Measurement [-]";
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
     * SimpleDateFormat throws IllegalArgumentException for an invalid pattern. The DateAxis cast
     * relies on createTimeSeriesChart using a date domain axis.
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

    private TimeSeriesCollection getTimeSeriesCollection()
    {
        if (this.timeSeriesCollection == null)
        {
            this.timeSeriesCollection = new TimeSeriesCollection();
        }
        return this.timeSeriesCollection;
    }

    /**
     * Empties the dataset, then adds at most one series. That happens only when the controller
     * returns an InputMeasurement, not another subtype, that has at least one entry; otherwise the
     * chart stays empty. The date format is applied in every case.
     */
    public void drawInputMeasurement()
    {
        // remove all previous series in collection
        getTimeSeriesCollection().removeAllSeries();

        // get measurement of given system variable and add them as time series
        // into the chart
        AbstractInputMeasurement abstractMeasurement = this.optionModelController.getInputMeasurement(this.sysVariableDefinition);
        if (abstractMeasurement != null && abstractMeasurement instanceof InputMeasurement)
        {
            InputMeasurement inputMeasurement = (InputMeasurement) abstractMeasurement;
            if (inputMeasurement.getInputMeasurementByTimeSeries().size() > 0)
            {
                // get the series name
                String unit = "-";
                // Only integer and double definitions supply a unit, and any other type keeps "-".
                // For example, ID "T1" with unit "kW" gives "T1 [kW]".
                if (this.sysVariableDefinition instanceof SystemVariableDefinitionInteger)
                {
                    unit = ((SystemVariableDefinitionInteger) this.sysVariableDefinition).getUnit();
                } else if (this.sysVariableDefinition instanceof SystemVariableDefinitionDouble)
                {
                    unit = ((SystemVariableDefinitionDouble) this.sysVariableDefinition).getUnit();
                }
                String title = String.format("%s [%s]",
                        this.sysVariableDefinition.getVariableID(),
                        unit);

                // new time series and add it to the collection
                TimeSeries series = new TimeSeries(title);
                
                for (InputMeasurementByTime inputMeasurementByTime : inputMeasurement.getInputMeasurementByTimeSeries())
                {
                    // Default 0 covers false booleans and any value that is null or of another
                    // type. A true boolean plots as 1, and integers and doubles keep their value.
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
                    
                    
                    // TimeSeries keeps items ordered by time and throws a SeriesException if two
                    // entries share the same point in time.
                    series.add(new TimeSeriesDataItem(new FixedMillisecond(inputMeasurementByTime.getPointInTime()),
                            numValue));
                }
                getTimeSeriesCollection().addSeries(series);
            }
        }

        // Runs even when no series was added; a null format from the settings is replaced inside
        // setChartXDateFormat.
        setChartXDateFormat(optionModelController.getEvaluationSettings().getTimeFormat());
    }

    /**
     * Colors are chosen by series index from GlobalInfo, so index 0 always gets the first chart
     * color, whichever variable it holds.
     */
    private void applyColorSettings()
    {
        XYItemRenderer renderer = getChart().getXYPlot().getRenderer();
        for (int i = 0; i < getTimeSeriesCollection().getSeriesCount(); i++)
        {
             renderer.setSeriesPaint(i, GlobalInfo.getChartColor(i));
        }
    }
}
