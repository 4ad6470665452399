package energy.evaluation.gui.results;

import energy.OptionModelController;
import energy.evaluation.TechnicalSystemStateHelper;
import energy.optionModel.Schedule;
import energy.optionModel.TechnicalSystemStateEvaluation;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;

/**
 *        This panel consist of a {@link JToolBar} and a {@link JTabbedPane}.
 *        The JToolBar is hidden if no chart is shown. The
 *        content of the JToolBar depends on the displayed {@link ChartPanel}.
 *        The panel consist of the following ChartPanels:
 * 
 *        <ul>
 *        <li>showing the {@link EnergyFlow} of each given
 *        {@link TechnicalSystemState} for each Interface of the sub
 *        {@link TechnicalSystem} of an {@link CompositeTechnicalSystem}</li>
 *        <li>showing the Energy Amounts of each given
 *        {@link TechnicalSystemState} for each Interface of the sub
 *        {@link TechnicalSystem} of an {@link CompositeTechnicalSystem}</li>
 *        <li>showing the Costs of each given {@link TechnicalSystemState} for
 *        each Interface of the sub {@link TechnicalSystem} of an
 *        {@link CompositeTechnicalSystem}</li>
 *        <li>showing the {@link InputOutputObject#getValue()} in each
 *        {@link TechnicalSystemState} for each {@link InputOutputObject} of the
 *        {@link CompositeTechnicalSystem}</li>
 *        </ul>
 * 
 *        The fifth tab is based on an {@link JTable}.
 * 
 *        This Panel is used by the {@link EvaluationDetailsJDialog} and
 *        {@link EvaluationDetailsJInternalFrame}. Those two objects gets a list
 *        of {@link TechnicalSystemState}s (normally the scheduled states of a
 *        {@link Schedule}).
 * 
 * @see EvaluationDetailsTablePanel
 * @see EvaluationDetailsChart
 * @see EvaluationDetailsJDialog
 * @see EvaluationDetailsJInternalFrame
 * @see TechnicalSystemState
 * 
 */
public class EvaluationDetailsJPanel extends JPanel {

	private static final long serialVersionUID = -5425623636615099854L;

	private OptionModelController optionModelController;

	private Schedule schedule;

	/**
	 * The {@link TechnicalSystemStateEvaluation} contains information about a
	 * schedule (e.g. evaluation)
	 */
	private TechnicalSystemStateEvaluation tsState;

	/**
	 * The list which will contain the states from the schedule.
	 */
	private List<TechnicalSystemStateEvaluation> technicalSystemStatesEvaluation;

	private JToolBar jToolBarResultDetails;

	private JLabel jLabelShowHideSeries;

	private JTabbedPane jTabbedPaneResults;

	private EvaluationDetailsTablePanel evaluationDetailsTablePanel;

	private ChartPanel chartPanelEnergyFlow;

	private ChartPanel chartPanelIO;

	private ChartPanel chartPanelEnergyAmounts;

	private ChartPanel chartPanelCosts;

	/**
	 * This object is used to create and return a JFreeChart with energy flow
	 * information in the {@link EvaluationDetailsChart#getChart()} method
	 */
	private EvaluationDetailsChart detailsChartEnergyFlow;

	private EvaluationDetailsChart detailsChartEnergyAmounts;

	private EvaluationDetailsChart detailsChartIO;

	private EvaluationDetailsChart detailsChartCosts;

	/**
	 * The constructor gets the {@link OptionModelController} and the
	 * {@link Schedule} to display information. It triggers the initialize
	 * method.
	 * 
	 * @param optionModelController
	 * @param schedule
	 */
	public EvaluationDetailsJPanel(OptionModelController optionModelController,
			Schedule schedule) {
		super();

		this.optionModelController = optionModelController;
		this.schedule = schedule;
		// The schedule must be non-null. Its evaluation may be null; the state list then stays
		// empty and the charts and table show nothing.
		this.tsState = this.schedule.getTechnicalSystemStateEvaluation();
		this.initialize();
	}

	/**
	 * Sets the {@link Schedule} to the {@link TechnicalSystemStateEvaluation}
	 * list.
	 */
	private void initialize() {

		// The list must be filled before the tabs are built. Every chart and the table are created
		// from this same list instance.
		this.setTechnicalSystemStateEvaluationList(this.tsState);
		this.setLayout(new BorderLayout(0, 0));
		this.add(this.getJToolBarResultDetails(), BorderLayout.SOUTH);
		this.add(this.getJTabbedPaneResults(), BorderLayout.CENTER);
		// The change listener reacts only to later tab switches. This call fills the toolbar for
		// the tab selected at start, "Energy Flows".
		this.setCheckBoxForSelectedTab();
	}

	/**
	 * A toolbar will be used to add and remove the chart checkboxes.
	 * 
	 * @return
	 */
	private JToolBar getJToolBarResultDetails() {
		if (this.jToolBarResultDetails == null) {
			this.jToolBarResultDetails = new JToolBar();
			this.jToolBarResultDetails.setFloatable(false);
			// FlowLayout replaces the toolbar's default layout so the label and check boxes are
			// centred.
			this.jToolBarResultDetails.setLayout(new FlowLayout(
					FlowLayout.CENTER));
			this.jToolBarResultDetails.add(this.getJLabelShowHideSeries());
		}
		return jToolBarResultDetails;
	}

	/**
	 * Simple JLabel with the text "Hide / Show: " to explain the user that the
	 * JCheckBoxes in the tool bar are used to hide or show time series in the
	 * plot.
	 * 
	 * @return
	 */
	private JLabel getJLabelShowHideSeries() {
		if (this.jLabelShowHideSeries == null) {
			this.jLabelShowHideSeries = new JLabel("Hide / Show: ");
			this.jLabelShowHideSeries.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return this.jLabelShowHideSeries;
	}

	/**
	 * Clears the tool bar and adds the JLabelShowHideSeries again.
	 */
	private void resetCheckBoxes() {
		// removeAll() also drops the label, so it is added back first and always stays the
		// leftmost item.
		this.getJToolBarResultDetails().removeAll();
		this.getJToolBarResultDetails().add(this.getJLabelShowHideSeries());
		this.getJToolBarResultDetails().validate();
		this.getJToolBarResultDetails().repaint();
	}

	/**
	 * Adds JCheckBoxes to the tool bar.
	 * 
	 * @param checkBoxes
	 */
	private void addCheckBoxes(Vector<JCheckBox> checkBoxes) {
		for (JCheckBox cb : checkBoxes) {
			this.getJToolBarResultDetails().add(cb);
		}
		this.getJToolBarResultDetails().validate();
		this.getJToolBarResultDetails().repaint();
	}

	/**
	 * Returns the {@link JTabbedPane} with all tabs.
	 * 
	 * @return
	 */
	public JTabbedPane getJTabbedPaneResults() {
		if (this.jTabbedPaneResults == null) {
			// Tab indices follow the order added: 0 flows, 1 amounts, 2 costs, 3 I/O, 4 table. The
			// table is the only tab that is not a ChartPanel.
			this.jTabbedPaneResults = new JTabbedPane(JTabbedPane.TOP);

			this.jTabbedPaneResults.addTab("Energy Flows", null,
					getChartPanelEnergyFlow(), null);

			this.jTabbedPaneResults.addTab("Energy Amounts", null,
					getChartPanelEnergyAmounts(), null);

			this.jTabbedPaneResults.addTab("Costs", null, getChartPanelCosts(),
					null);

			this.jTabbedPaneResults.addTab("System I/O", null,
					getChartPanelIO(), null);

			this.jTabbedPaneResults.addTab("System State Table", null,
					getEvaluationDetailsTablePanel(), null);

			// Add a change listener to this jTabbedPane to get an event for a
			// state change
			this.jTabbedPaneResults.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent ce) {
					setCheckBoxForSelectedTab();
				}
			});
		}
		return this.jTabbedPaneResults;
	}

	/**
	 * Adds specific JCheckBoxes to the tool bar, depending on the selected tab.
	 */
	private void setCheckBoxForSelectedTab() {
		// Always starting with a clean tool bar
		this.resetCheckBoxes();
		// Then get the currently selected component and its type to add
		// appropriate JCheckBoxes depending on the type of the selected tab
		Component compSelected = this.getJTabbedPaneResults().getComponentAt(
				this.getJTabbedPaneResults().getSelectedIndex());
		if (compSelected instanceof ChartPanel) {

			this.getJToolBarResultDetails().setVisible(true);
			ChartPanel chartPanel = (ChartPanel) compSelected;

			// Add the following vectors of JCheckBoxes depending on the tab
			if (chartPanel == this.getChartPanelEnergyFlow()) {
				// Adding all JCheckBoxes of the detailsChart 1
				this.addCheckBoxes(this.getEvaluationDetailsEnergyFlowChart()
						.getJCheckBoxVector());

			} else if (chartPanel == this.getChartPanelEnergyAmounts()) {
				// Adding all JCheckBoxes of the detailsChart 2
				this.addCheckBoxes(this.getEvaluationDetailsEnergyAmountsChart()
						.getJCheckBoxVector());

			} else if (chartPanel == this.getChartPanelIO()) {
				// Adding all JCheckBoxes of the detailsChart 3
				this.addCheckBoxes(this.getEvaluationDetailsIOChart()
						.getJCheckBoxVector());

			} else if (chartPanel == this.getChartPanelCosts()) {
				// Adding all JCheckBoxes of the detailsChart 4
				this.addCheckBoxes(this.getEvaluationDetailsCostChart()
						.getJCheckBoxVector());

			}
		} else {
			// The table tab has no series to toggle, so the whole toolbar is hidden.
			this.getJToolBarResultDetails().setVisible(false);
		}
	}

	// Section of the ChartPanels

	private ChartPanel getChartPanelEnergyFlow() {
		// Each chart panel is created lazily, but building the tabbed pane forces all four panels
		// and their charts into existence at once.
		if (this.chartPanelEnergyFlow == null) {
			this.chartPanelEnergyFlow = new ChartPanel(this
					.getEvaluationDetailsEnergyFlowChart().getChart());
		}
		return this.chartPanelEnergyFlow;
	}

	private EvaluationDetailsChart getEvaluationDetailsEnergyFlowChart() {
		if (this.detailsChartEnergyFlow == null) {
			// All four charts and the table share the list returned by
			// getTechnicalSystemStatesEvaluation(), not separate copies.
			this.detailsChartEnergyFlow = new EvaluationDetailsChart(
					this.optionModelController, "EnergyFlow per Interface",
					this.getTechnicalSystemStatesEvaluation(),
					EvaluationDetailsChart.EvaluationChartContentType.EnergyFlow);
		}
		return this.detailsChartEnergyFlow;
	}

	private ChartPanel getChartPanelEnergyAmounts() {
		if (this.chartPanelEnergyAmounts == null) {
			this.chartPanelEnergyAmounts = new ChartPanel(this
					.getEvaluationDetailsEnergyAmountsChart().getChart());
		}
		return this.chartPanelEnergyAmounts;
	}

	private EvaluationDetailsChart getEvaluationDetailsEnergyAmountsChart() {
		if (this.detailsChartEnergyAmounts == null) {
			this.detailsChartEnergyAmounts = new EvaluationDetailsChart(
					this.optionModelController, "EnergyAmounts per Interface",
					this.getTechnicalSystemStatesEvaluation(),
					EvaluationDetailsChart.EvaluationChartContentType.EnergyAmount);
		}
		return this.detailsChartEnergyAmounts;
	}

	private ChartPanel getChartPanelIO() {
		if (this.chartPanelIO == null) {
			this.chartPanelIO = new ChartPanel(this
					.getEvaluationDetailsIOChart().getChart());
		}
		return this.chartPanelIO;
	}

	private EvaluationDetailsChart getEvaluationDetailsIOChart() {
		if (this.detailsChartIO == null) {
			this.detailsChartIO = new EvaluationDetailsChart(
					this.optionModelController, "I/O - Values",
					this.getTechnicalSystemStatesEvaluation(),
					EvaluationDetailsChart.EvaluationChartContentType.IOValues);
		}
		return this.detailsChartIO;
	}

	private ChartPanel getChartPanelCosts() {
		if (this.chartPanelCosts == null) {
			this.chartPanelCosts = new ChartPanel(this
					.getEvaluationDetailsCostChart().getChart());
		}
		return this.chartPanelCosts;
	}

	private EvaluationDetailsChart getEvaluationDetailsCostChart() {
		if (this.detailsChartCosts == null) {
			this.detailsChartCosts = new EvaluationDetailsChart(
					this.optionModelController, "Costs",
					this.getTechnicalSystemStatesEvaluation(),
					EvaluationDetailsChart.EvaluationChartContentType.Costs);
		}
		return this.detailsChartCosts;
	}

	private EvaluationDetailsTablePanel getEvaluationDetailsTablePanel() {
		if (this.evaluationDetailsTablePanel == null) {
			this.evaluationDetailsTablePanel = new EvaluationDetailsTablePanel(
					this.optionModelController,
					this.getTechnicalSystemStatesEvaluation());
		}
		return this.evaluationDetailsTablePanel;
	}

	// Section of the TechnicalSystemStateEvaluation

	private List<TechnicalSystemStateEvaluation> getTechnicalSystemStatesEvaluation() {
		if (this.technicalSystemStatesEvaluation == null) {
			this.technicalSystemStatesEvaluation = new ArrayList<TechnicalSystemStateEvaluation>();
		}
		return this.technicalSystemStatesEvaluation;
	}

	/**
	 * Collects the given state and all of its parents into the list and sorts
	 * the list by global time. Nothing is done if the state is null.
	 * 
	 * @param tsState
	 */
	private void setTechnicalSystemStateEvaluationList(
			TechnicalSystemStateEvaluation tsState) {
		// A null state leaves the list empty.
		if (tsState != null) {
			// For each evaluated state walk down the hierarchy of parents, grab
			// it and set the current state to the parent until no parent is
			// available.
			TechnicalSystemStateEvaluation tempState;
			// The loop stops at the state that has no parent, without adding it. For a chain C ->
			// B -> A, with A the root, the loop adds C and B.
			for (tempState = tsState; tempState.getParent() != null; tempState = tempState
					.getParent()) {
				this.getTechnicalSystemStatesEvaluation().add(tempState);
			}
			// This adds the root, A in the example. The list then runs newest to oldest and is
			// sorted into global-time order below.
			this.getTechnicalSystemStatesEvaluation().add(tempState);

			// Now sort the list
			Collections.sort(this.getTechnicalSystemStatesEvaluation(),
					TechnicalSystemStateHelper.getComparatorGlobalTime());
		}
	}
}
