package energy.evaluation.gui.results;

import energy.OptionModelController;
import energy.evaluation.EvaluationGraph;
import energy.evaluation.gui.graph.EvaluationGraphPanel;
import energy.optionModel.gui.common.VerticalLabelUI;
import energy.schedule.gui.ScheduleListTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * This class defines a JPanel representing the results of an evaluation done 
 * within one local OptionModel
 */
public class EvaluationResultPanel extends JPanel {

	// ------------------------------------------------------------------------
	// --- Definition of class variables --------------------------------------
	// ------------------------------------------------------------------------
	private static final long serialVersionUID = 1L;
	/**
	 * This is the local OptionModelController 
	 */
	private OptionModelController optionModelController;
	/**
	 * This ist the tool bar for this Panel of EvaluationResults
	 */
	private EvaluationResultToolBar resultToolBar;
	/**
	 * This is the tabbed pane that is used to display evaluation results
	 */
	private JTabbedPane jTabbedPaneEvaluationResults;
	/**
	 * This is the ListView for all the Evaluation Results (Scheduless)
	 */
	private ScheduleListTable evalResultTabel;
	/**
	 * This is the JPanel that would contain the EvaluationGraph for the intended use "Evaluation by State Variability" 
	 */
	private EvaluationGraphPanel evalGraphStateVariabillity;
	/**
	 * This is the JPanel that would contain the EvaluationGraph for the intended use "Evaluation by Delta Costs" 
	 */
	private EvaluationGraphPanel evalGraphDelataCosts;
	
	// ------------------------------------------------------------------------
	// --- Methods of this class ----------------------------------------------
	// ------------------------------------------------------------------------
	/**
	 * Do not use the empty constructor.
	 */
	@Deprecated
	public EvaluationResultPanel() {
		// Builds the same layout with a null controller, which is passed on to every lazily
		// created child.
		initialize();
	}

	/**
	 * This is the constructor of this class.
	 * 
	 * @param optionModelController : The current OptionModelController
	 */
	public EvaluationResultPanel(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
		initialize();
	}
	
	/**
	 * Initialise this JPanel
	 */
	private void initialize() {
		// The toolbar has to exist before the tabbed pane; both are created lazily by their
		// getters.
		this.setSize(new Dimension(423, 248));
		this.setLayout(new BorderLayout(0, 0));
		this.add(getEvaluationResultToolBar(), BorderLayout.NORTH);
		this.add(getJTabbedPaneEvalResults(), BorderLayout.CENTER);
	}

	/**
	 * Returns the toolbar of this panel
	 * @return the evaluation result tool bar
	 */
	private EvaluationResultToolBar getEvaluationResultToolBar() {
		if (resultToolBar == null) {
			resultToolBar = new EvaluationResultToolBar(optionModelController, this);
		}
		return resultToolBar;
	}
	
	/**
	 * This method initializes the JTabbedPane, which contains the 
	 * evaluation results, the state variability and the delta costs
	 * @return the j tabbed pane eval results
	 */
	private JTabbedPane getJTabbedPaneEvalResults() {
		// Created once; later calls return the same pane with its three tabs.
		if (jTabbedPaneEvaluationResults == null) {
			
			jTabbedPaneEvaluationResults = new JTabbedPane();
			// Tabs sit on the left, so each title is replaced by a narrow, rotated label component
			// below.
			jTabbedPaneEvaluationResults.setTabPlacement(JTabbedPane.LEFT);
			
			// Shared by all three tab labels: 10 wide and 80 high, to fit the left-hand tab
			// column.
			Dimension lableSize = new Dimension(10, 80);
			Font font = new Font( "Dialog", Font.BOLD, 11 );

			JLabel jlabelTab1 = new JLabel("Results");
			jlabelTab1.setFont(font);
			jlabelTab1.setHorizontalAlignment(JLabel.CENTER );
			jlabelTab1.setUI(new VerticalLabelUI(false));
			jlabelTab1.setSize(lableSize);
			jlabelTab1.setPreferredSize(lableSize);
			// The indices 0, 1 and 2 used below follow the order of addTab; inserting or
			// reordering a tab means updating every setTabComponentAt and setToolTipTextAt index.
			jTabbedPaneEvaluationResults.addTab("Results", getEvaluationResultTable());
			jTabbedPaneEvaluationResults.setTabComponentAt(0, jlabelTab1);
			jTabbedPaneEvaluationResults.setToolTipTextAt(0, "Evaluation Results created by the Evaluation Strategy");

			JLabel jlabelTab2 = new JLabel("Variability");
			jlabelTab2.setFont(font);
			jlabelTab2.setHorizontalAlignment(JLabel.CENTER );
			jlabelTab2.setUI(new VerticalLabelUI(false));
			jlabelTab2.setSize(lableSize);
			jlabelTab2.setPreferredSize(lableSize);
			jTabbedPaneEvaluationResults.addTab("Variability", getJPanelEvaluationGraphStateVariability());
			jTabbedPaneEvaluationResults.setTabComponentAt(1, jlabelTab2);
			jTabbedPaneEvaluationResults.setToolTipTextAt(1, "Graph of State Variability resulting from Set Point Variations");

			JLabel jlabelTab3 = new JLabel("Delta Costs");
			jlabelTab3.setFont(font);
			jlabelTab3.setHorizontalAlignment(JLabel.CENTER );
			jlabelTab3.setUI(new VerticalLabelUI(false));
			jlabelTab3.setSize(lableSize);
			jlabelTab3.setPreferredSize(lableSize);
			jTabbedPaneEvaluationResults.addTab("Delta Costs", getJPanelEvaluationGraphDeltaCosts());
			jTabbedPaneEvaluationResults.setTabComponentAt(2, jlabelTab3);
			jTabbedPaneEvaluationResults.setToolTipTextAt(2, "Graph of time dependent Technical System States and intermediate Changes and Delta Costs");
			
		}
		return jTabbedPaneEvaluationResults;
	}
	/**
	 * This method initializes the JTable, which contains the concrete
	 * evaluation results of the Evaluation strategy.
	 * @return the {@link ScheduleListTable} for the evaluation results
	 */
	public ScheduleListTable getEvaluationResultTable() {
		// Created on first request; the tab and any outside caller share this one instance.
		if (evalResultTabel == null) {
			evalResultTabel = new ScheduleListTable(this.optionModelController);
		}
		return evalResultTabel;
	}
	/**
	 * This is the JPanel holding the EvaluationGraphPanel visualising the {@link EvaluationGraph} of the ResultSchedule
	 * for the {@link EvaluationGraph.IntendedUse} "{@link EvaluationGraph.IntendedUse#StateVariability}. 
	 * @return JPanelEvaluationGraphStateVariability
	 */
	public EvaluationGraphPanel getJPanelEvaluationGraphStateVariability() {
		// On first use the panel takes whatever graph the evaluation process currently holds;
		// later graphs arrive through setEvaluationGraphStateVariability.
		if (evalGraphStateVariabillity == null) {
			evalGraphStateVariabillity = new EvaluationGraphPanel(optionModelController, EvaluationGraph.IntendedUse.StateVariability);
			evalGraphStateVariabillity.setEvaluationGraph(optionModelController.getEvaluationProcess().getGraphForStateVariability());
		}
		return evalGraphStateVariabillity;
	}
	/**
	 * This is the JPanel holding the EvaluationGraphPanel visualising the {@link EvaluationGraph} of the ResultSchedule
	 * for the {@link EvaluationGraph.IntendedUse} "{@link EvaluationGraph.IntendedUse#EvaluationByDeltaCosts}. 
	 * @return JPanelEvaluationGraphDeltaCosts
	 */
	public EvaluationGraphPanel getJPanelEvaluationGraphDeltaCosts() {
		// Same lazy pattern as the state variability panel, using the delta costs graph.
		if (evalGraphDelataCosts == null) {
			evalGraphDelataCosts = new EvaluationGraphPanel(optionModelController, EvaluationGraph.IntendedUse.EvaluationByDeltaCosts);
			evalGraphDelataCosts.setEvaluationGraph(optionModelController.getEvaluationProcess().getGraphForDeltaCosts());
		}
		return evalGraphDelataCosts;
	}
	/**
	 * This method is used to set the EvaluationGraph for the intended use EvaluationByStateVariability
	 * @param evaluationGraph the new {@link EvaluationGraph}
	 */
	public void setEvaluationGraphStateVariability(EvaluationGraph evaluationGraph) {
		this.getJPanelEvaluationGraphStateVariability().setEvaluationGraph(evaluationGraph);
		// Refits the zoom after each new graph so that it fills the visible area.
		this.getJPanelEvaluationGraphStateVariability().zoomFit2Window();
	}
	/**
	 * This method is used to set the EvaluationGraph for the intended use EvaluationByDeltaCosts
	 * @param evaluationGraph the new {@link EvaluationGraph}
	 */
	public void setEvaluationGraphDeltaCosts(EvaluationGraph evaluationGraph) {
		this.getJPanelEvaluationGraphDeltaCosts().setEvaluationGraph(evaluationGraph);
		this.getJPanelEvaluationGraphDeltaCosts().zoomFit2Window();
	}
	
}
