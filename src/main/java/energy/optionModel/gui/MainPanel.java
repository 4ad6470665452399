/*
 * Builds the editor around one OptionModelController. The constructor adds the base-model tabs,
 * fills them from the controller's current system and only then registers as observer, so later
 * changes reach the child views through update. The child panels are created lazily by their
 * getters and kept, so the tabs and update always address the same instances. update sends each
 * OptionModelNotification reason or SelectionNotification to the narrowest refresh of the system,
 * interface or state view. The child panels share the static helpers selectRow and createNewID for
 * table selection and default IDs.
 */
package energy.optionModel.gui;

import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.SelectionNotification;
import energy.evaluation.gui.costs.EnergyCostPanel;
import energy.evaluation.gui.io.MeasurementPanel;
import energy.evaluation.gui.results.EvaluationResultPanel;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.gui.energyflow.EnergyFlowBaseDesktop;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * The editor of a technical system: the base-model views (system, interfaces, states and energy
 * flows, cost model, input measurements and evaluation settings) as tabs, or the evaluation view. It shows the system of its controller and follows the
 * controller's notifications.
 */
@SuppressWarnings("deprecation")
public class MainPanel extends JPanel implements Observer {

	private static final long serialVersionUID = -1841733546003960254L;

	/**
	 * The views the panel can show.
	 */
	public enum MainPanelView {
		BaseModelView,
		EvaluationView
	}

	private OptionModelController optionModelController;
	private boolean agentGuiIntegrated;

	/**
	 * Created on first use. setMainPanelView makes one of these two the panel's only child, so
	 * switching views keeps their contents.
	 */
	private JTabbedPane jTabbedPaneBaseModel;
	private EvaluationResultPanel jPanelEvaluationView;

	private TechnicalSystemPanel technicalSystemPanel;
	private TechnicalInterfacePanel technicalInterfacePanel;
	private JSplitPane jSplitPaneStates;
	private StatePanel statePanel;
	private JPanel jPanelEnergyFlows;
	private EnergyFlowBaseDesktop energyFlowBaseDesktop;

	/**
	 * Creates the editor for the technical system of the controller.
	 * @param optionModelController the controller of the technical system
	 */
	public MainPanel(OptionModelController optionModelController) {
		super();
		this.optionModelController = optionModelController;
		this.setLayout(new BorderLayout());
		// Adds the tab pane as the content. The refresh calls below then fill the same lazily
		// created child panels that the tabs hold.
		this.setMainPanelView(MainPanelView.BaseModelView);
		// The system view is filled first and the configuration-dependent views after it, the same
		// order update uses for TechnicalSystemNew and TechnicalSystemLoaded.
		this.getTechnicalSystemPanel().refreshTechnicalSystem();
		this.refreshConfigurationViews();
		// Registering last means update is not called for notifications sent while the views are
		// still being built.
		this.optionModelController.addObserver(this);
	}

	/**
	 * Remembers that the panel sits inside another program.
	 */
	public void setAgentGuiIntegrated() {
		this.agentGuiIntegrated = true;
	}

	/**
	 * Shows the base-model views or the evaluation view.
	 * @param mainPanelView the view to show
	 */
	public void setMainPanelView(MainPanelView mainPanelView) {
		// removeAll drops whichever view was shown, so repeated calls never leave two children.
		// validate and repaint are needed because the component tree changed.
		this.removeAll();
		if (mainPanelView == MainPanelView.EvaluationView) {
			this.add(this.getJPanelEvaluationView(), BorderLayout.CENTER);
		} else {
			this.add(this.getJTabbedPaneBaseModel(), BorderLayout.CENTER);
		}
		this.validate();
		this.repaint();
	}

	/**
	 * @return The tabs of the base-model views.
	 */
	public JTabbedPane getJTabbedPaneBaseModel() {
		if (jTabbedPaneBaseModel == null) {
			jTabbedPaneBaseModel = new JTabbedPane();
			jTabbedPaneBaseModel.addTab("Technical System", this.getTechnicalSystemPanel());
			jTabbedPaneBaseModel.addTab("Interfaces", this.getTechnicalInterfacePanel());
			jTabbedPaneBaseModel.addTab("States and Energy Flows", this.getJSplitPaneStates());
			// These three tabs get panels no field keeps, so update never refreshes them. Each
			// reacts to the controller by itself if at all.
			jTabbedPaneBaseModel.addTab("Cost Model", new EnergyCostPanel(this.optionModelController));
			jTabbedPaneBaseModel.addTab("Input Measurements", new MeasurementPanel(this.optionModelController));
			jTabbedPaneBaseModel.addTab("Evaluation Settings", new EvaluationSettingsPanel(this.optionModelController));
		}
		return jTabbedPaneBaseModel;
	}

	/**
	 * @return The evaluation view.
	 */
	public EvaluationResultPanel getJPanelEvaluationView() {
		if (jPanelEvaluationView == null) {
			jPanelEvaluationView = new EvaluationResultPanel(this.optionModelController);
		}
		return jPanelEvaluationView;
	}

	/**
	 * @return The view of the system's ID and description and of its interface configurations.
	 */
	public TechnicalSystemPanel getTechnicalSystemPanel() {
		if (technicalSystemPanel == null) {
			technicalSystemPanel = new TechnicalSystemPanel(this.optionModelController);
		}
		return technicalSystemPanel;
	}

	/**
	 * @return The view of the technical interfaces of the selected configuration.
	 */
	public TechnicalInterfacePanel getTechnicalInterfacePanel() {
		if (technicalInterfacePanel == null) {
			technicalInterfacePanel = new TechnicalInterfacePanel(this.optionModelController);
		}
		return technicalInterfacePanel;
	}

	private JSplitPane getJSplitPaneStates() {
		if (jSplitPaneStates == null) {
			jSplitPaneStates = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.getStatePanel(), this.getJPanelEnergyFlows());
			// When the split pane grows, 30 percent of the extra width goes to the state view and
			// 70 percent to the energy flow part.
			jSplitPaneStates.setResizeWeight(0.3);
		}
		return jSplitPaneStates;
	}

	/**
	 * @return The view of the states of the selected configuration and the transitions of the selected state.
	 */
	public StatePanel getStatePanel() {
		if (statePanel == null) {
			statePanel = new StatePanel(this.optionModelController);
		}
		return statePanel;
	}

	private JPanel getJPanelEnergyFlows() {
		if (jPanelEnergyFlows == null) {
			jPanelEnergyFlows = new JPanel(new BorderLayout());
			// The desktop's toolbar sits above the desktop in the same panel, so both appear in
			// the right half of the split.
			jPanelEnergyFlows.add(this.getEnergyFlowBaseDesktop().getEnergyFlowToolBar(), BorderLayout.NORTH);
			jPanelEnergyFlows.add(this.getEnergyFlowBaseDesktop(), BorderLayout.CENTER);
		}
		return jPanelEnergyFlows;
	}

	/**
	 * @return The desktop of the energy flows of the selected state.
	 */
	public EnergyFlowBaseDesktop getEnergyFlowBaseDesktop() {
		if (energyFlowBaseDesktop == null) {
			energyFlowBaseDesktop = new EnergyFlowBaseDesktop(this.optionModelController);
		}
		return energyFlowBaseDesktop;
	}

	/**
	 * Shows the configurations, and the interfaces and states of the selected one.
	 */
	private void refreshConfigurationViews() {
		// Each view reads the selected configuration from the controller's selection model itself.
		// So this needs no argument and can run after any change of that selection.
		this.getTechnicalSystemPanel().refreshConfigurations();
		this.getTechnicalInterfacePanel().refreshInterfaces();
		this.getStatePanel().refreshStates();
	}

	@Override
	public void update(Observable observable, Object notification) {
		// Other notification types, and reasons not listed in the switch, are ignored.
		if (notification instanceof OptionModelNotification) {
			switch (((OptionModelNotification) notification).getReason()) {
			case TechnicalSystemNew:
			case TechnicalSystemLoaded:
				this.getTechnicalSystemPanel().refreshTechnicalSystem();
				this.refreshConfigurationViews();
				break;
			// A changed configuration can change which interfaces and states exist, so all three
			// configuration views are refreshed.
			case InterfaceConfigurationEdited:
				this.refreshConfigurationViews();
				break;
			case TechnicalInterfaceAdded:
			case TechnicalInterfaceEdited:
				this.getTechnicalInterfacePanel().refreshInterfaces();
				break;
			case StateEdited:
				this.getStatePanel().refreshStates();
				break;
			// Only the transition table is refilled. The state table and its selection stay as
			// they are.
			case TransitionEdited:
				this.getStatePanel().refreshTransitions();
				break;
			default:
				break;
			}
		} else if (notification instanceof SelectionNotification) {
			// The table that made a selection is only synchronised, not refilled.
			Object selectedObject = ((SelectionNotification) notification).getSelectedObject();
			// A null selection is handled like a configuration change, so clearing the selection
			// also refreshes the interface and state views.
			if (selectedObject instanceof TechnicalInterfaceConfiguration || selectedObject == null) {
				this.getTechnicalSystemPanel().showSelectedConfiguration();
				this.getTechnicalInterfacePanel().refreshInterfaces();
				this.getStatePanel().refreshStates();
			} else if (selectedObject instanceof State) {
				this.getStatePanel().showSelectedState();
			} else if (selectedObject instanceof TechnicalInterface) {
				this.getTechnicalInterfacePanel().showSelectedInterface();
			}
		}
	}

	/**
	 * Selects the row in the table, or clears the selection for a negative row.
	 */
	static void selectRow(JTable table, int row) {
		// Callers pass indexOf results, so an object not in the list, or null, gives -1 and clears
		// the selection.
		if (row < 0) {
			table.clearSelection();
		} else if (table.getSelectedRow() != row) {
			table.setRowSelectionInterval(row, row);
		}
	}

	/**
	 * @return The prefix with the smallest number from 1 on that is not one of the used IDs, e.g. "S3".
	 */
	static String createNewID(String prefix, Collection<String> usedIDs) {
		// Counts up from 1 until prefix plus number is unused. With used IDs S1, S2 and S4 and
		// prefix S it tries S1, S2, S3 and returns S3, so gaps are filled before higher numbers.
		// An empty collection gives the prefix followed by 1.
		int number = 1;
		while (usedIDs.contains(prefix + number)) {
			number++;
		}
		return prefix + number;
	}

}
