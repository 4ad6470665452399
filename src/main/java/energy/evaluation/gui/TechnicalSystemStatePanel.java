package energy.evaluation.gui;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.UnitConverter;
import energy.calculations.AbstractOptionModelCalculation.EnergyFlowType;
import energy.evaluation.gui.TechnicalSystemStatePanelChangeEvent.ValueChanged;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.AbstractEnergyFlowInWatt;
import energy.optionModel.Duration;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.State;
import energy.optionModel.StorageInterface;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TechnicalSystemStateTime;
import energy.optionModel.TimeUnit;
import energy.optionModel.gui.DurationDialog;
import energy.optionModel.gui.components.DateTimeWidget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * A panel for displaying a TechnicalSystemState.<br>
 * The TechnicalSystemState can be set at class construction or during runtime.
 * It is also possible to add a TechnicalSystemStateTime object, if the user
 * likes to switch between different time-bound representations of technical
 * system states (TechnicalSystemStateTime, TechnicalSystemState,
 * TechnicalSystemStateEvaluation). Changes can be listened to by registering a
 * TechnicalSystemStatePanelChangeListener.<br>
 * 
 */

public class TechnicalSystemStatePanel extends JPanel implements ActionListener,
		ItemListener, TableModelListener {

	private static final long serialVersionUID = -5965999282512645688L;

	/** The String for the Selection Notification. */
	private final String SELECTION_NOTIFICATION = "Please select ...";

	// Required references
	private OptionModelController optionModelController;

	// Data for the Panel
	private TechnicalSystemStateTime technicalSystemStateTime;
	private TechnicalSystemState technicalSystemState;

	// Required listener
	private Vector<TechnicalSystemStatePanelChangeListener> changeListerner;

	// Swing components
	private JLabel labelInterfaceConfiguration;
	private JComboBox<String> jComboBoxInterfaceConfiguration;
	private DefaultComboBoxModel<String> comboBoxModelInterfaceConfiguration;
	private JLabel labelState;
	private JComboBox<String> jComboBoxState;
	private DefaultComboBoxModel<String> comboBoxModelState;
	private JLabel labelStateDuration;
	private JTextField textStateDuration;
	private EvaluationIOListPanel ioListPanel;
	private EvaluationUsageOfInterfacesPanel energyFlowsPanel;
	private JLabel jLabelHeader;
	private DateTimeWidget startEvalTime;
	private JButton jButtonEditDuration;
	private JPanel panelDurationState;
	private JTextField textDurationPointSelected;
	private JSeparator separator;

	// A temporary switch to break the itemStateChanged() method
	private boolean pauseComboBoxItemListener;

	// The Panel and its Swing components for the Evaluation Result
	private JPanel jPanelResults;
	private JLabel jLabelLosses;
	private JTextField jTextFieldLosses;
	private JLabel jLabelStateCosts;
	private JTextField jTextFieldStateCosts;
	private JLabel jLabelResultingCosts;
	private JTextField jTextFieldResultingCosts;

	/**
	 * Constructor for a TechnicalSystemStatePanel without a reference to an
	 * OptionModelController.
	 * 
	 * @deprecated Always add all the references at the API.
	 */
	@Deprecated
	public TechnicalSystemStatePanel() {
		// With a null controller, no state is set and the combo box models are never filled.
		this(null, null);
	}

	/**
	 * Constructor for a TechnicalSystemStatePanel that uses as input the
	 * references to the OptionModelController and an initial
	 * TechnicalSystemStateTime for the panel.
	 * 
	 * @param optionModelController
	 *            A reference to the complete option model editor.
	 * @param technicalSystemStateTime
	 *            The initial TechnicalSystemStateTime for the panel.
	 */
	@SuppressWarnings("deprecation")
	public TechnicalSystemStatePanel(OptionModelController optionModelController,
			TechnicalSystemStateTime technicalSystemStateTime) {

		// Get the references
		this.optionModelController = optionModelController;

		// Design / create the panel
		initialize();

		// Set the initial TechnicalSystemState
		if (this.optionModelController != null && technicalSystemStateTime != null) {
			// The state is applied only when a controller exists, because
			// setTechnicalSystemStateToPanel calls the controller throughout.
			setTechnicalSystemStateTime(technicalSystemStateTime);
		}

	}

	/**
	 * Sets the Layout and builds the Panel with its components.
	 */
	private void initialize() {

		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[] { 0, 0 };
		gridBagLayout.columnWeights = new double[] { 0.0, 1.0 };
		gridBagLayout.rowHeights = new int[10];
		// Rows 6 and 7, the IO list and the energy flows, share all extra height. The trailing
		// MIN_VALUE entry belongs to the unused tenth row.
		gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0,
				0.0, 1.0, 1.0, 0.0, Double.MIN_VALUE };
		this.setLayout(gridBagLayout);

		// Header
		GridBagConstraints gbc_jLblStartEvalDuration = new GridBagConstraints();
		gbc_jLblStartEvalDuration.fill = GridBagConstraints.VERTICAL;
		gbc_jLblStartEvalDuration.anchor = GridBagConstraints.WEST;
		gbc_jLblStartEvalDuration.gridwidth = 2;
		gbc_jLblStartEvalDuration.insets = new Insets(0, 0, 5, 0);
		gbc_jLblStartEvalDuration.gridx = 0;
		gbc_jLblStartEvalDuration.gridy = 0;
		this.add(getJLabelHeader(), gbc_jLblStartEvalDuration);

		// DateTimeWidget to adjust the global time
		GridBagConstraints gbc_startEvalTime = new GridBagConstraints();
		gbc_startEvalTime.insets = new Insets(0, 0, 5, 0);
		gbc_startEvalTime.gridwidth = 2;
		gbc_startEvalTime.fill = GridBagConstraints.HORIZONTAL;
		gbc_startEvalTime.gridx = 0;
		gbc_startEvalTime.gridy = 1;
		this.add(getDateTimeWidgetStartEvaluationTime(), gbc_startEvalTime);

		// The separator
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.fill = GridBagConstraints.HORIZONTAL;
		gbc_separator.gridwidth = 2;
		gbc_separator.insets = new Insets(0, 0, 5, 0);
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 2;
		this.add(getSeparator(), gbc_separator);

		// Interface Configuration
		GridBagConstraints gbc_labelInterfaceConfiguration = new GridBagConstraints();
		gbc_labelInterfaceConfiguration.fill = GridBagConstraints.VERTICAL;
		gbc_labelInterfaceConfiguration.anchor = GridBagConstraints.WEST;
		gbc_labelInterfaceConfiguration.insets = new Insets(0, 0, 5, 5);
		gbc_labelInterfaceConfiguration.gridx = 0;
		gbc_labelInterfaceConfiguration.gridy = 3;
		this.add(getLabelInterfaceConfiguration(),
				gbc_labelInterfaceConfiguration);
		GridBagConstraints gbc_jComboBoxInterfaceConfiguration = new GridBagConstraints();
		gbc_jComboBoxInterfaceConfiguration.fill = GridBagConstraints.BOTH;
		gbc_jComboBoxInterfaceConfiguration.insets = new Insets(0, 0, 5, 0);
		gbc_jComboBoxInterfaceConfiguration.gridx = 1;
		gbc_jComboBoxInterfaceConfiguration.gridy = 3;
		this.add(getJComboBoxInterfaceConfiguration(),
				gbc_jComboBoxInterfaceConfiguration);

		// Current State
		GridBagConstraints gbc_labelCurrentState = new GridBagConstraints();
		gbc_labelCurrentState.fill = GridBagConstraints.VERTICAL;
		gbc_labelCurrentState.anchor = GridBagConstraints.WEST;
		gbc_labelCurrentState.insets = new Insets(0, 0, 5, 5);
		gbc_labelCurrentState.gridx = 0;
		gbc_labelCurrentState.gridy = 4;
		this.add(getLabelState(), gbc_labelCurrentState);
		GridBagConstraints gbc_jComboBoxCurrentState = new GridBagConstraints();
		gbc_jComboBoxCurrentState.fill = GridBagConstraints.BOTH;
		gbc_jComboBoxCurrentState.insets = new Insets(0, 0, 5, 0);
		gbc_jComboBoxCurrentState.gridx = 1;
		gbc_jComboBoxCurrentState.gridy = 4;
		this.add(getJComboBoxState(), gbc_jComboBoxCurrentState);

		// Duration for the Current State
		GridBagConstraints gbc_labelDuration = new GridBagConstraints();
		gbc_labelDuration.fill = GridBagConstraints.VERTICAL;
		gbc_labelDuration.anchor = GridBagConstraints.WEST;
		gbc_labelDuration.insets = new Insets(0, 0, 5, 5);
		gbc_labelDuration.gridx = 0;
		gbc_labelDuration.gridy = 5;
		this.add(getLabelStateDuration(), gbc_labelDuration);
		GridBagConstraints gbc_panelDuration = new GridBagConstraints();
		gbc_panelDuration.insets = new Insets(0, 0, 5, 0);
		gbc_panelDuration.fill = GridBagConstraints.BOTH;
		gbc_panelDuration.gridx = 1;
		gbc_panelDuration.gridy = 5;
		this.add(getPanelDuration4CurrentState(), gbc_panelDuration);

		// Panel with the Input Values (set points)
		GridBagConstraints gbcPanelSetPoints = new GridBagConstraints();
		gbcPanelSetPoints.gridwidth = 2;
		gbcPanelSetPoints.insets = new Insets(0, 0, 5, 0);
		gbcPanelSetPoints.fill = GridBagConstraints.BOTH;
		gbcPanelSetPoints.gridx = 0;
		gbcPanelSetPoints.gridy = 6;
		this.add(getJPanelIOList(), gbcPanelSetPoints);

		// Panel with the Usage of the Interfaces
		// (Energy Flows and Storage Loads/ Storage States of the Current State)
		GridBagConstraints gbcPanelEnergyFlows = new GridBagConstraints();
		gbcPanelEnergyFlows.gridwidth = 2;
		gbcPanelEnergyFlows.insets = new Insets(0, 0, 5, 0);
		gbcPanelEnergyFlows.fill = GridBagConstraints.BOTH;
		gbcPanelEnergyFlows.gridx = 0;
		gbcPanelEnergyFlows.gridy = 7;
		this.add(getJPanelEnergyFlows(), gbcPanelEnergyFlows);

		// Panel for the evaluation results
		GridBagConstraints gbc_jPanelEvalResults = new GridBagConstraints();
		gbc_jPanelEvalResults.gridwidth = 2;
		gbc_jPanelEvalResults.fill = GridBagConstraints.BOTH;
		gbc_jPanelEvalResults.gridx = 0;
		gbc_jPanelEvalResults.gridy = 8;
		this.add(getJPanelResults(), gbc_jPanelEvalResults);

	}

	/**
	 * Returns the JLabel for the Header of the Panel
	 * 
	 * @return the Header for the Panel
	 */
	public JLabel getJLabelHeader() {
		if (jLabelHeader == null) {
			jLabelHeader = new JLabel("Point in Time");
			jLabelHeader.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return jLabelHeader;
	}

	/**
	 * Returns the DateTimeWidget for setting the global time.
	 * 
	 * @return the DateTimeWidget for the global time
	 */
	@SuppressWarnings("deprecation")
	private DateTimeWidget getDateTimeWidgetStartEvaluationTime() {
		if (startEvalTime == null) {
			startEvalTime = new DateTimeWidget();
			startEvalTime.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent ce) {
					// The global time always goes into the TechnicalSystemState. The time object
					// and the IO list are updated only when getTechnicalSystemStateTime returns
					// non-null. Once a configuration is set, that object is the same state.
					DateTimeWidget dtw = (DateTimeWidget) ce.getSource();
					getTechnicalSystemState().setGlobalTime(
							dtw.getDate().getTime());
					if (getTechnicalSystemStateTime() != null) {
						getTechnicalSystemStateTime().setGlobalTime(
								dtw.getDate().getTime());
						// Refreshing the IO list needs a non-null optionModelController.
						refreshTableModelIOList4CurrentState();
					}
					notifyValueChanged(ValueChanged.GlobalTime);
				}
			});
		}
		return startEvalTime;
	}

	/**
	 * Returns a JSeparator
	 * 
	 * @return JSeparator
	 */
	private JSeparator getSeparator() {
		if (separator == null) {
			separator = new JSeparator();
		}
		return separator;
	}

	/**
	 * Returns the Label for the Interface Configuration Combo Box.
	 * 
	 * @return the Label for the Interface Configuration Combo Box
	 */
	private JLabel getLabelInterfaceConfiguration() {
		if (labelInterfaceConfiguration == null) {
			labelInterfaceConfiguration = new JLabel("Interface Configuration");
			labelInterfaceConfiguration.setFont(new Font("Dialog", Font.BOLD,
					12));
		}
		return labelInterfaceConfiguration;
	}

	/**
	 * Returns the Combo Box for the Interface Configurations.
	 * 
	 * @return the Combo Box for the Interface Configurations
	 */
	private JComboBox<String> getJComboBoxInterfaceConfiguration() {
		if (jComboBoxInterfaceConfiguration == null) {
			jComboBoxInterfaceConfiguration = new JComboBox<String>(
					getComboBoxModelInterfaceConfiguration());
			jComboBoxInterfaceConfiguration.setPreferredSize(new Dimension(120,
					26));
			jComboBoxInterfaceConfiguration
					.setToolTipText("Please, specify the Interface Configuration for the Evaluation Process");
			jComboBoxInterfaceConfiguration.addItemListener(this);
		}
		return jComboBoxInterfaceConfiguration;
	}

	/**
	 * Returns the model for the Combo Box with the Interface Configurations.
	 * 
	 * @return the model for the Combo Box with the Interface Configurations
	 */
	private DefaultComboBoxModel<String> getComboBoxModelInterfaceConfiguration() {
		// The model is created lazily and only with a controller. Without one, this returns null.
		if (comboBoxModelInterfaceConfiguration == null
				&& optionModelController != null)
			refreshComboBoxModel4InterfaceConfiguration();
		return comboBoxModelInterfaceConfiguration;
	}

	/**
	 * Refreshes the model for the Combo Box with the Interface Configurations.
	 */
	private void refreshComboBoxModel4InterfaceConfiguration() {
		// A fresh model is built on each refresh. Index 0 is always the placeholder, which stands
		// for "no selection".
		comboBoxModelInterfaceConfiguration = new DefaultComboBoxModel<String>();
		comboBoxModelInterfaceConfiguration
				.addElement(SELECTION_NOTIFICATION);
		List<TechnicalInterfaceConfiguration> list;
		if (optionModelController != null) {
			list = optionModelController.getTechnicalSystem()
					.getInterfaceConfigurations();
			for (int i = 0; i < list.size(); i++) {
				comboBoxModelInterfaceConfiguration.addElement(list.get(i)
						.getConfigID());
			}
		}
		// The model field must be assigned before this call. When the combo box does not exist
		// yet, the getter re-enters getComboBoxModelInterfaceConfiguration, and that call has to
		// find a non-null model to stop the recursion.
		this.getJComboBoxInterfaceConfiguration().setModel(
				comboBoxModelInterfaceConfiguration);
	}

	/**
	 * Returns the Label for the Current State Combo Box.
	 * 
	 * @return the Label for the Current Status Combo Box
	 */
	private JLabel getLabelState() {
		if (labelState == null) {
			labelState = new JLabel("Current State");
			labelState.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return labelState;
	}

	/**
	 * Returns the Combo Box for the Current Status of the Technical System.
	 * 
	 * @return the Combo Box for the Current Status of the Technical System
	 */
	private JComboBox<String> getJComboBoxState() {
		if (jComboBoxState == null) {
			jComboBoxState = new JComboBox<String>(getComboBoxModelState());
			jComboBoxState.setPreferredSize(new Dimension(120, 26));
			jComboBoxState
					.setToolTipText("Please, specify the Current State for the Evaluation Process.");
			// This stays disabled until a configuration is chosen, and
			// setTechnicalSystemStateToPanel enables it.
			jComboBoxState.setEnabled(false);
			jComboBoxState.addItemListener(this);
		}
		return jComboBoxState;
	}

	/**
	 * Returns the combo box model for the Combo Box with the States of a
	 * Technical System.
	 * 
	 * @return the combo box model for the Combo Box with the States of a
	 *         Technical System
	 */
	private DefaultComboBoxModel<String> getComboBoxModelState() {
		if (comboBoxModelState == null && optionModelController != null)
			refreshComboBoxModel4States();
		return comboBoxModelState;
	}

	/**
	 * Refreshes the combo box model for the Combo Box with the States of a
	 * Technical System.
	 */
	private void refreshComboBoxModel4States() {
		comboBoxModelState = new DefaultComboBoxModel<String>();
		comboBoxModelState.addElement(SELECTION_NOTIFICATION);
		// States are listed only for a real configuration ID. Otherwise the model holds just the
		// placeholder.
		if (getTechnicalSystemState().getConfigID() != null
				&& !getTechnicalSystemState().getConfigID().equals(
						SELECTION_NOTIFICATION)) {
			TechnicalInterfaceConfiguration tic;
			tic = optionModelController
					.getTechnicalInterfaceConfiguration(getTechnicalSystemState()
							.getConfigID());
			if (tic != null) {
				List<State> list = tic.getSystemStates();
				for (int i = 0; i < list.size(); i++) {
					comboBoxModelState.addElement(list.get(i).getStateID());
				}
			} else {
				// Add the previous selection
				String stateID = getTechnicalSystemState().getStateID();
				if (stateID != null)
					comboBoxModelState.addElement(stateID);
			}
		}
		// The model field must be assigned before this call, for the same reason as with the
		// interface configuration combo box: the getter may re-enter getComboBoxModelState while
		// the combo box is still being built.
		this.getJComboBoxState().setModel(comboBoxModelState);
	}

	/**
	 * Returns the Panel for the Duration (Point in Time) of the Current State.
	 * The Panel contains a Text Field to display the Duration of the Current
	 * State, a Text Field to display the Duration (Point in Time) of the
	 * Selected State, and a Button to set the Duration (Point in Time) of the
	 * Current State.
	 * 
	 * @return the Panel for the Duration (Point in Time) of the Current State
	 */
	private JPanel getPanelDuration4CurrentState() {
		if (panelDurationState == null) {
			panelDurationState = new JPanel();
			GridBagLayout gbl_panelDuration = new GridBagLayout();
			gbl_panelDuration.columnWidths = new int[] { 0, 0, 0, 0 };
			gbl_panelDuration.rowHeights = new int[] { 0, 0 };
			gbl_panelDuration.columnWeights = new double[] { 1.0, 1.0, 0.0,
					Double.MIN_VALUE };
			gbl_panelDuration.rowWeights = new double[] { 0.0, Double.MIN_VALUE };
			panelDurationState.setLayout(gbl_panelDuration);
			GridBagConstraints gbc_textDuration = new GridBagConstraints();
			gbc_textDuration.fill = GridBagConstraints.HORIZONTAL;
			gbc_textDuration.insets = new Insets(0, 0, 0, 5);
			gbc_textDuration.gridx = 0;
			gbc_textDuration.gridy = 0;
			panelDurationState.add(getJTextFieldStateDuration(),
					gbc_textDuration);

			GridBagConstraints gbc_textDurationPointSelected = new GridBagConstraints();
			gbc_textDurationPointSelected.insets = new Insets(0, 0, 0, 5);
			gbc_textDurationPointSelected.fill = GridBagConstraints.HORIZONTAL;
			gbc_textDurationPointSelected.gridx = 1;
			gbc_textDurationPointSelected.gridy = 0;
			panelDurationState.add(getJTextDurationPointSelected(),
					gbc_textDurationPointSelected);

			GridBagConstraints gbc_btnEditDuration = new GridBagConstraints();
			gbc_btnEditDuration.gridx = 2;
			gbc_btnEditDuration.gridy = 0;
			panelDurationState.add(getJButtonDuration(), gbc_btnEditDuration);
		}
		return panelDurationState;
	}

	/**
	 * Returns the Label for the Duration (Point in Time) Text Field of the
	 * Current Status.
	 * 
	 * @return the Label for the Duration (Point in Time) Text Field
	 */
	private Component getLabelStateDuration() {
		if (labelStateDuration == null) {
			labelStateDuration = new JLabel("Duration (Point in time)");
			labelStateDuration.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return labelStateDuration;
	}

	/**
	 * Returns the Text Field for the Duration of the Current State.
	 * 
	 * @return the Text Field for the Duration of the Current State
	 */
	private JTextField getJTextFieldStateDuration() {
		if (textStateDuration == null) {
			textStateDuration = new JTextField();
			textStateDuration.setPreferredSize(new Dimension(80, 26));
			textStateDuration.setFont(new Font("Dialog", Font.PLAIN, 12));
			textStateDuration.setEditable(false);
		}
		return textStateDuration;
	}

	/**
	 * Returns the Text Field for the Selected Point in Time of the Current
	 * Status.
	 * 
	 * @return the Text Field for the Selected Point in Time of the Current
	 *         Status
	 */
	private JTextField getJTextDurationPointSelected() {
		if (textDurationPointSelected == null) {
			textDurationPointSelected = new JTextField();
			textDurationPointSelected.setPreferredSize(new Dimension(80, 26));
			textDurationPointSelected.setFont(new Font("Dialog", Font.PLAIN, 12));
			textDurationPointSelected.setEditable(false);
		}
		return textDurationPointSelected;
	}

	/**
	 * Returns the button to set the point in time of the Current Status. This
	 * button launches a dialog for setting the point in time.
	 * 
	 * @return the button to set the point in time of the Current State
	 */
	private JButton getJButtonDuration() {
		if (jButtonEditDuration == null) {
			jButtonEditDuration = new JButton();
			jButtonEditDuration
					.setToolTipText("Edit Duration for the Current State");
			// The icon needs the controller's GlobalInfo, so the no-argument constructor leaves
			// the button without one.
			if (optionModelController != null)
				jButtonEditDuration.setIcon(GlobalInfo
						.getImageIcon("Edit.png"));
			jButtonEditDuration.setPreferredSize(new Dimension(26, 26));
			// The button stays disabled until a valid state is selected.
			jButtonEditDuration.setEnabled(false);
			jButtonEditDuration.addActionListener(this);
		}
		return jButtonEditDuration;
	}

	/**
	 * Returns the panel containing the IOList of the TechnicalSystemStatePanel
	 * for the Current State.
	 */
	public EvaluationIOListPanel getJPanelIOList() {
		if (ioListPanel == null) {
			ioListPanel = new EvaluationIOListPanel(optionModelController, this);
			// User edits to set points reach tableChanged through this listener and trigger a
			// recalculation of the energy flows.
			ioListPanel.getJTableIOList().getModel().addTableModelListener(this);
		}
		return ioListPanel;
	}

	/**
	 * The listener for changes in IOList objects for the displayed
	 * TechnicalSystemState.
	 * 
	 * @param tme
	 *            TableModelEvent
	 * @see javax.swing.event.TableModelListener
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void tableChanged(TableModelEvent tme) {
		// Only events from this panel's own IO table are handled, and only UPDATE or DELETE with a
		// real row. INSERT events and header events (first row -1) do not trigger a recalculation.
		if (tme.getSource() == getJPanelIOList().getJTableIOList().getModel()) {
			if (tme.getFirstRow() >= 0
					&& (tme.getType() == TableModelEvent.UPDATE || tme
							.getType() == TableModelEvent.DELETE)) {
				// Update Energy Flows
				getEnergyFlowsOfTheCurrentInstance(
						getTechnicalSystemState().getStateTime());
				refreshTableModelEnergyFlows4CurrentState();
				notifyValueChanged(ValueChanged.IOlist);
			}
		}
	}

	/**
	 * Refreshes the table model with the IO list for the Current State.
	 */
	private void refreshTableModelIOList4CurrentState() {
		// Disable the listener while the IO list of the table is replaced
		getJPanelIOList().getJTableIOList().getModel().removeTableModelListener(this);
		TechnicalInterfaceConfiguration tic;
		tic = optionModelController
				.getTechnicalInterfaceConfiguration(getTechnicalSystemState()
						.getConfigID());
		if (tic != null) {
			State state = optionModelController.getState(tic,
					getTechnicalSystemState().getStateID());
			if (state != null) {
				optionModelController
						.updateTechnicalSystemStateIOList(getTechnicalSystemState());
				getJPanelIOList().setIOList(
						getTechnicalSystemState().getIOlist());
			} else {
				// If the state is not found in the configuration, the stored IO list is emptied
				// and the table shows nothing.
				getTechnicalSystemState().getIOlist().clear();
				getJPanelIOList().setIOList(null);
			}
		} else {// Transfer the stored IO list
			// If the configuration is unknown, the stored IO list is shown unchanged without
			// asking the controller.
			getJPanelIOList().setIOList(getTechnicalSystemState().getIOlist());
		}
		// Reenable the table model listener
		getJPanelIOList().getJTableIOList().getModel().addTableModelListener(this);
	}

	/**
	 * Recreates the IO list of the TechnicalSystemState object, because it is
	 * required for getEnergyFlowsOfTheCurrentInstance().
	 */
	@SuppressWarnings("deprecation")
	private void reCreateIOList() {
		// Both IDs are needed. If the state is not found, the existing IO list is left untouched.
		if (getTechnicalSystemState().getConfigID() != null
				&& getTechnicalSystemState().getStateID() != null) {
			TechnicalInterfaceConfiguration tic = optionModelController
					.getTechnicalInterfaceConfiguration(getTechnicalSystemState()
							.getConfigID());
			State state = optionModelController.getState(tic,
					getTechnicalSystemState().getStateID());
			if (state != null) {
				// The list is refilled in place, so the state keeps the same list object.
				getTechnicalSystemState().getIOlist().clear();
				getTechnicalSystemState().getIOlist().addAll(optionModelController
						.createTechnicalSystemStateIOList(
								getTechnicalSystemState(), true));
			}
		}
	}

	/**
	 * Returns the panel containing all of the energy flows of the
	 * TechnicalSystemStatePanel for the current state.
	 */
	public EvaluationUsageOfInterfacesPanel getJPanelEnergyFlows() {
		if (energyFlowsPanel == null) {
			energyFlowsPanel = new EvaluationUsageOfInterfacesPanel(
					optionModelController, this);
		}
		return energyFlowsPanel;
	}

	/**
	 * Refreshes the table model with all energy flows for the Current State.
	 */
	private void refreshTableModelEnergyFlows4CurrentState() {
		// The panel is cleared first, so it stays empty when no valid state is selected.
		getJPanelEnergyFlows().setUsageOfInterfaces(null);
		if (optionModelController != null
				&& getTechnicalSystemState().getStateID() != null
				&& getTechnicalSystemState().getStateID() != SELECTION_NOTIFICATION) {
			getJPanelEnergyFlows().setTechnicalSystemState(getTechnicalSystemState());
		}
	}

	/**
	 * Returns the Panel for the Textfields with the Evaluation Results.
	 * 
	 * @return the Panel for the Textfields with the Evaluation Results
	 */
	private JPanel getJPanelResults() {
		if (jPanelResults == null) {
			jPanelResults = new JPanel();
			GridBagLayout gbl_jPanelResults = new GridBagLayout();
			gbl_jPanelResults.columnWidths = new int[] { 0, 80, 0, 80,
					0 };
			gbl_jPanelResults.rowHeights = new int[] { 0, 0, 0 };
			gbl_jPanelResults.columnWeights = new double[] { 0.0, 1.0, 0.0,
					1.0, Double.MIN_VALUE };
			gbl_jPanelResults.rowWeights = new double[] { 0.0, 0.0,
					Double.MIN_VALUE };
			jPanelResults.setLayout(gbl_jPanelResults);
			GridBagConstraints gbc_jLabelLosses = new GridBagConstraints();
			gbc_jLabelLosses.insets = new Insets(0, 0, 5, 5);
			gbc_jLabelLosses.anchor = GridBagConstraints.WEST;
			gbc_jLabelLosses.gridx = 0;
			gbc_jLabelLosses.gridy = 0;
			jPanelResults.add(getJLabelLosses(), gbc_jLabelLosses);
			GridBagConstraints gbc_jTextFieldLosses = new GridBagConstraints();
			gbc_jTextFieldLosses.insets = new Insets(0, 0, 5, 5);
			gbc_jTextFieldLosses.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextFieldLosses.gridx = 1;
			gbc_jTextFieldLosses.gridy = 0;
			jPanelResults.add(getJTextFieldLosses(), gbc_jTextFieldLosses);
			GridBagConstraints gbc_jLabelStateCosts = new GridBagConstraints();
			gbc_jLabelStateCosts.anchor = GridBagConstraints.EAST;
			gbc_jLabelStateCosts.insets = new Insets(0, 0, 5, 5);
			gbc_jLabelStateCosts.gridx = 2;
			gbc_jLabelStateCosts.gridy = 0;
			jPanelResults.add(getJLabelStateCosts(), gbc_jLabelStateCosts);
			GridBagConstraints gbc_jTextFieldStateCosts = new GridBagConstraints();
			gbc_jTextFieldStateCosts.insets = new Insets(0, 0, 5, 0);
			gbc_jTextFieldStateCosts.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextFieldStateCosts.gridx = 3;
			gbc_jTextFieldStateCosts.gridy = 0;
			jPanelResults.add(getJTextFieldStateCosts(), gbc_jTextFieldStateCosts);
			GridBagConstraints gbc_jLabelResultingCosts = new GridBagConstraints();
			gbc_jLabelResultingCosts.gridwidth = 2;
			gbc_jLabelResultingCosts.anchor = GridBagConstraints.EAST;
			gbc_jLabelResultingCosts.insets = new Insets(0, 20, 0, 5);
			gbc_jLabelResultingCosts.gridx = 1;
			gbc_jLabelResultingCosts.gridy = 1;
			jPanelResults.add(getJLabelResultingCosts(),
					gbc_jLabelResultingCosts);
			GridBagConstraints gbc_jTextResultingCosts = new GridBagConstraints();
			gbc_jTextResultingCosts.fill = GridBagConstraints.HORIZONTAL;
			gbc_jTextResultingCosts.gridx = 3;
			gbc_jTextResultingCosts.gridy = 1;
			jPanelResults.add(getJTextFieldResultingCosts(),
					gbc_jTextResultingCosts);
		}
		return jPanelResults;
	}

	/**
	 * Returns the Label for the Evaluation Results Text Field Losses.
	 * 
	 * @return the Label for the Evaluation Results Text Field Losses
	 */
	private JLabel getJLabelLosses() {
		if (jLabelLosses == null) {
			jLabelLosses = new JLabel("Energy Losses:");
			jLabelLosses.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabelLosses.setToolTipText("Cumulative Energy Losses");
		}
		return jLabelLosses;
	}

	/**
	 * Returns the Text Field for the Evaluation Result Losses.
	 * 
	 * @return the Text Field for the Evaluation Result Losses
	 */
	private JTextField getJTextFieldLosses() {
		if (jTextFieldLosses == null) {
			jTextFieldLosses = new JTextField();
			jTextFieldLosses.setToolTipText("Cumulative Energy Losses");
			jTextFieldLosses.setText("0");
			jTextFieldLosses.setEditable(false);
		}
		return jTextFieldLosses;
	}

	/**
	 * Returns the Label for the Evaluation Results Text Field State Costs.
	 * 
	 * @return the Label for the Evaluation Results Text Field State Costs
	 */
	private JLabel getJLabelStateCosts() {
		if (jLabelStateCosts == null) {
			jLabelStateCosts = new JLabel("State Costs:");
			jLabelStateCosts.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabelStateCosts.setToolTipText("Cumulative State Costs");
		}
		return jLabelStateCosts;
	}

	/**
	 * Returns the Text Field for the Evaluation Result State Costs.
	 * 
	 * @return the Text Field for the Evaluation Result State Costs
	 */
	private JTextField getJTextFieldStateCosts() {
		if (jTextFieldStateCosts == null) {
			jTextFieldStateCosts = new JTextField();
			jTextFieldStateCosts.setToolTipText("Cumulative State Costs");
			jTextFieldStateCosts.setText("0");
			jTextFieldStateCosts.setEditable(false);
		}
		return jTextFieldStateCosts;
	}

	/**
	 * Returns the Label for the Evaluation Results Text Field Resulting Costs.
	 * 
	 * @return the Label for the Evaluation Results Text Field Resulting Costs
	 */
	private JLabel getJLabelResultingCosts() {
		if (jLabelResultingCosts == null) {
			jLabelResultingCosts = new JLabel("Resulting Costs:");
			jLabelResultingCosts.setFont(new Font("Dialog", Font.BOLD, 12));
			jLabelResultingCosts.setToolTipText("Cumulative Resulting Costs");
		}
		return jLabelResultingCosts;
	}

	/**
	 * Returns the Text Field for the Evaluation Result Resulting Costs.
	 * 
	 * @return the Text Field for the Evaluation Result Resulting Costs
	 */
	private JTextField getJTextFieldResultingCosts() {
		if (jTextFieldResultingCosts == null) {
			jTextFieldResultingCosts = new JTextField();
			jTextFieldResultingCosts.setToolTipText("Cumulative Resulting Costs");
			jTextFieldResultingCosts.setEditable(false);
			jTextFieldResultingCosts.setText("0");
		}
		return jTextFieldResultingCosts;
	}

	/**
	 * Returns the TechnicalSystemStateTime object.
	 * 
	 * @return the TechnicalSystemStateTime object
	 */
	public TechnicalSystemStateTime getTechnicalSystemStateTime() {
		TechnicalSystemStateTime tsst = null;
		// Once a configuration ID is set, the TechnicalSystemState itself serves as the time
		// object. Before that, the separate TechnicalSystemStateTime is returned, and it may be
		// null.
		if (getTechnicalSystemState().getConfigID() != null) {
			tsst = getTechnicalSystemState();
		} else
			tsst = technicalSystemStateTime;
		return tsst;
	}

	/**
	 * Returns the TechnicalSystemState object.
	 * 
	 * @return the TechnicalSystemState object
	 * 
	 */
	public TechnicalSystemState getTechnicalSystemState() {
		// The state is created lazily, so this never returns null.
		if (technicalSystemState == null)
			technicalSystemState = new TechnicalSystemState();
		return technicalSystemState;
	}

	/**
	 * Sets the TechnicalSystemState for the panel.
	 * 
	 * @param technicalSystemStateTime
	 *            TechnicalSystemStateTime object that the panel shall display.
	 */
	public void setTechnicalSystemStateTime(
			TechnicalSystemStateTime technicalSystemStateTime) {
		// Subclasses are tested before their superclasses: evaluation, then state, then plain
		// time. A null argument matches no branch, so the fields stay unchanged while the panel is
		// still redrawn.
		if (technicalSystemStateTime instanceof TechnicalSystemStateEvaluation) {
			this.technicalSystemStateTime = null;
			this.technicalSystemState = (TechnicalSystemStateEvaluation)technicalSystemStateTime;
		} else if (technicalSystemStateTime instanceof TechnicalSystemState) {
			this.technicalSystemStateTime = null;
			this.technicalSystemState = (TechnicalSystemState) technicalSystemStateTime;
		} else if (technicalSystemStateTime instanceof TechnicalSystemStateTime) {
			// A plain time object is kept and wrapped in a fresh TechnicalSystemState that carries
			// only its global time and description. This lets the user pick a configuration for it
			// afterwards.
			this.technicalSystemStateTime = technicalSystemStateTime;
			this.technicalSystemState = new TechnicalSystemState();
			this.technicalSystemState
					.setGlobalTime(this.technicalSystemStateTime
							.getGlobalTime());
			this.technicalSystemState
					.setDescription(this.technicalSystemStateTime
							.getDescription());
		}
		setTechnicalSystemStateToPanel();
	}

	/**
	 * Sets the selected TechnicalSystemState to the components of the Panel
	 * e.g. the IO list for the State and the energy flows.
	 */
	@SuppressWarnings("deprecation")
	private void setTechnicalSystemStateToPanel() {
		// Disable an ItemListener
		pauseComboBoxItemListener = true;
		
		// Show the description and the global time
		getJLabelHeader().setText(getTechnicalSystemState().getDescription());
		getDateTimeWidgetStartEvaluationTime().setDate(getTechnicalSystemState().getGlobalTime());

		// Configuration
		TechnicalInterfaceConfiguration tic = null;
		refreshComboBoxModel4InterfaceConfiguration();
		// An empty configuration ID is treated like a missing one.
		if (getTechnicalSystemState().getConfigID() != null
				&& getTechnicalSystemState().getConfigID().equals("") == false) {
			// Calling setSelectedItem on a model that is attached to a combo box makes the combo
			// box fire item events. The pause flag set above keeps itemStateChanged from treating
			// them as user selections.
			getComboBoxModelInterfaceConfiguration().setSelectedItem(
					getTechnicalSystemState().getConfigID());
			getJComboBoxState().setEnabled(true);
			tic = optionModelController
					.getTechnicalInterfaceConfiguration(getTechnicalSystemState()
							.getConfigID());
			// When a configuration is present, the separate time object is dropped. Listeners hear
			// of the type change only on this transition, not on every redraw.
			if (this.technicalSystemStateTime != null) {
				this.technicalSystemStateTime = null;
				notifyValueChanged(ValueChanged.TechSysStateTypeChanged);
			}
		} else {
			getComboBoxModelInterfaceConfiguration().setSelectedItem(
					SELECTION_NOTIFICATION);
			getJComboBoxState().setEnabled(false);
			// With no configuration, a separate time object is rebuilt from the state's global
			// time and description. Again, listeners are notified only when that object is newly
			// created.
			if (this.technicalSystemStateTime == null) {
				this.technicalSystemStateTime = new TechnicalSystemStateTime();
				this.technicalSystemStateTime
						.setGlobalTime(getTechnicalSystemState().getGlobalTime());
				this.technicalSystemStateTime
						.setDescription(getTechnicalSystemState().getDescription());
				notifyValueChanged(ValueChanged.TechSysStateTypeChanged);
			}
		}

		// State
		State state = null;
		// The state model has to be rebuilt after the configuration is handled, because it reads
		// the configuration ID.
		refreshComboBoxModel4States();
		if (getTechnicalSystemState().getStateID() != null
				&& getTechnicalSystemState().getStateID().equals("") == false) {
			// tic may be null here when the configuration ID is not found.
			state = optionModelController.getState(tic,
					getTechnicalSystemState().getStateID());
			// Only when the configuration is known and lacks the state is the placeholder shown.
			// With an unknown configuration, the stored state ID stays selectable because
			// refreshComboBoxModel4States added it.
			if (tic != null && state == null) {
				getComboBoxModelState().setSelectedItem(
						SELECTION_NOTIFICATION);
				getJButtonDuration().setEnabled(false);
			} else {
				getComboBoxModelState().setSelectedItem(
						getTechnicalSystemState().getStateID());
				getJButtonDuration().setEnabled(true);
			}
		} else {
			getComboBoxModelState().setSelectedItem(SELECTION_NOTIFICATION);
			getJButtonDuration().setEnabled(false);
		}

		// Text Field for the duration of the current state
		if (tic != null)
			if (state == null)
				getJTextFieldStateDuration().setText(null);
			else
				getJTextFieldStateDuration().setText(
						optionModelController.getDisplayTextForStateDuration(state));
		else
			getJTextFieldStateDuration().setText("-");

		// Text Field for the selected point in time of the current state
		TimeUnit displayTimeUnit = TimeUnit.SECOND_S;
		// Without a stored format, the point in time is shown in seconds.
		if (getTechnicalSystemState().getStateTimeFormat() != null)
			displayTimeUnit = getTechnicalSystemState().getStateTimeFormat();
		// The state time is held in milliseconds, as setUserSelectedStateTime stores it, and is
		// shown in the stored format. For example, 90000 ms with the default seconds unit displays
		// as "90.0" followed by the unit text.
		double pointInTime = UnitConverter.convertDuration(getTechnicalSystemState()
				.getStateTime(), displayTimeUnit);
		getJTextDurationPointSelected().setText(
				pointInTime + " "
						+ optionModelController.getDisplayTextForTimeUnit(displayTimeUnit));

		refreshTableModelIOList4CurrentState();
		refreshTableModelEnergyFlows4CurrentState();
		TechnicalSystemStateEvaluation tsse;
		// Costs and losses are written only for evaluation objects. For any other state, the
		// result fields keep their previous text, which is "0" initially.
		if (getTechnicalSystemState() != null
				&& getTechnicalSystemState() instanceof TechnicalSystemStateEvaluation) {
			tsse = (TechnicalSystemStateEvaluation) getTechnicalSystemState();
			// Transfer the evaluation results
			getJTextFieldLosses().setText(
					optionModelController.getDisplayTextForEnergyAmount(
							tsse.getEnergyLosses(), 5)
							);
			String costUnit = optionModelController.getCostModel()
					.getCostUnit();
			// A missing cost unit becomes an empty string, so the text never reads "null".
			if (costUnit == null)
				costUnit = "";
			double stateCosts = GlobalInfo.round(tsse.getStateCosts(), 5);
			getJTextFieldStateCosts().setText(
					Double.toString(stateCosts) + " " + costUnit);
			double resultingCosts = GlobalInfo.round(tsse.getResultingCosts(), 5);
			getJTextFieldResultingCosts().setText(
					Double.toString(resultingCosts) + " " + costUnit);
		}

		// Enable an ItemListener
		pauseComboBoxItemListener = false;
	}

	/**
	 * Calculates the Energy Flows for the current TechnicalSystemState (IO List
	 * and Current State). The energy flows (and also the storage loads) are
	 * stored in the actual TechnicalSystemState.
	 * 
	 * @param pointInTime
	 *            the relative point in time used for measured energy flows
	 * @return The list of the calculated energy flows.
	 */
	@SuppressWarnings("deprecation")
	public List<UsageOfInterfaces> getEnergyFlowsOfTheCurrentInstance(long pointInTime) {

		// Clear the lists with the energy flows and the storage loads
		while (getTechnicalSystemState().getUsageOfInterfaces().size() > 0)
			getTechnicalSystemState().getUsageOfInterfaces().remove(0);
		while (getTechnicalSystemState().getStorageLoads().size() > 0)
			getTechnicalSystemState().getStorageLoads().remove(0);

		// find the selected interface configuration (A TechnicalSystem can have
		// more than one configuration.)
		TechnicalInterfaceConfiguration tic;
		// tic or state may come back null. In that case the lists simply stay empty.
		tic = optionModelController
				.getTechnicalInterfaceConfiguration(getTechnicalSystemState()
						.getConfigID());

		// Get the state of the configuration.
		State state = optionModelController.getState(tic,
				getTechnicalSystemState().getStateID());

		/* Calculate the energy flows of the current system state */
		if (state != null) {

			// Convert the TechnicalSystemState to a TechnicalSystemStateEvaluation
			TechnicalSystemStateEvaluation tsse = optionModelController
					.convertToTechnicalSystemStateEvaluation(technicalSystemState);

			// Calculate all energy flows for all input/ output interfaces
			for (AbstractEnergyFlow abstractEnergyFlow:state.getEnergyFlows()) {

				// Initialize EnergyFlow in watt
				EnergyFlowInWatt energyFlowInWatt = new EnergyFlowInWatt();
				// This zero flow without a prefix is stored when the flow is neither an EnergyFlow
				// nor an EnergyFlowMeasured.
				energyFlowInWatt.setValue(0);
				energyFlowInWatt.setSIPrefix(EnergyUnitFactorPrefixSI.NONE_0);
				
				// Get the interface of the energy flow
				TechnicalInterface ti = optionModelController.getTechnicalInterface(tic,
						abstractEnergyFlow.getInterfaceID());

				// Add a Load or State of the storage, if the interface is
				// associated to a storage.
				if (ti instanceof StorageInterface) {

					// Create a clone with the identical value of the
					// objects
					EnergyAmount oldEA = ((StorageInterface) ti).getCurrentLoad();
					EnergyAmount newEA = new EnergyAmount();
					newEA.setSIPrefix(oldEA.getSIPrefix());
					newEA.setTimeUnit(oldEA.getTimeUnit());
					newEA.setValue(oldEA.getValue());

					// Store the load of the current technical
					// system state
					StorageLoads storageLoads = new StorageLoads();
					storageLoads.setInterfaceID(new String(ti.getInterfaceID()));
					storageLoads.setStorageLoad(newEA);
					getTechnicalSystemState().getStorageLoads().add(storageLoads);
				}
				if (abstractEnergyFlow instanceof EnergyFlow) {
					AbstractEnergyFlowInWatt abstractEnergyFlowInWatt = ((EnergyFlow) abstractEnergyFlow)
							.getEnergyFlow();
					// A fixed watt value is stored as the same object the state definition holds,
					// not as a copy. Other flow kinds are calculated from the evaluation copy of
					// this state.
					if (abstractEnergyFlowInWatt instanceof EnergyFlowInWatt)
						energyFlowInWatt = (EnergyFlowInWatt) abstractEnergyFlowInWatt;
					else
						energyFlowInWatt = optionModelController
								.getOptionModelCalculation()
								.getEnergyFlow(EnergyFlowType.EnergyFlow, tsse, ti, true);
				} else if (abstractEnergyFlow instanceof EnergyFlowMeasured) {
					// Measured flows are sampled at pointInTime, which is relative to the start of
					// the state, in milliseconds.
					energyFlowInWatt = optionModelController
							.getEnergyFlowInWattForEnergyFlowMeasuredAtRelativeTime(
									(EnergyFlowMeasured)abstractEnergyFlow, pointInTime);
				}

				// Store the energy flow for the interface
				UsageOfInterfaces usageOfInterface = new UsageOfInterfaces();
				usageOfInterface.setInterfaceID(abstractEnergyFlow.getInterfaceID());
				usageOfInterface.setEnergyCarrier(ti.getEnergyCarrier());
				usageOfInterface.setEnergyFlow(energyFlowInWatt);
				getTechnicalSystemState().getUsageOfInterfaces().add(usageOfInterface);
			}
		}
		// This is the state's own live list, not a copy.
		return getTechnicalSystemState().getUsageOfInterfaces();
	}

	/**
	 * Sets the point in time of the Current Status by using the Attributes
	 * stateTime and stateTimeFormat
	 */
	private void setUserSelectedStateTime() {
		TechnicalInterfaceConfiguration tic = optionModelController
				.getTechnicalInterfaceConfiguration(getTechnicalSystemState()
						.getConfigID());
		State state = optionModelController.getState(tic,
				getTechnicalSystemState().getStateID());

		// Get the duration of the current state of the system
		Duration stateDuration = optionModelController.getStateDuration(state);

		// Adjust the Format
		Duration integerDuration = optionModelController
				.getDurationAsIntegerDuration(stateDuration, TimeUnit.SECOND_S);

		// Select as initial duration the state time of the
		// TechnicalSystemState object
		if (getTechnicalSystemState().getStateTimeFormat() != null) {
			double initialDurationValue = UnitConverter.convertDuration(
					getTechnicalSystemState().getStateTime(),
					getTechnicalSystemState().getStateTimeFormat());
			integerDuration = new Duration();
			integerDuration.setValue((long) initialDurationValue);
			integerDuration.setUnit(getTechnicalSystemState().getStateTimeFormat());
		}

		// Create the duration selection dialog
		Frame ownerFrame = optionModelController.getGlobalInfo()
				.getOwnerFrameForComponent(this);
		DurationDialog dDialog = new DurationDialog(ownerFrame, optionModelController);
		dDialog.setConstantDurationOnly(true);
		dDialog.setDuration(integerDuration);

		// Start the dialog and set the point in time
		boolean done = false;
		// The dialog reopens until the user cancels or picks a point in time that fits the state.
		while (done == false) {

			// If the selected duration value is bigger than the duration of the
			// state, repeat the dialog for the duration selection
			dDialog.setVisible(true);
			if (dDialog.isCanceled() == false) {

				// Compare the selected duration with the state duration
				long durationSelectedValueMillis = 0;
				Duration durationSelected = (Duration) dDialog.getDuration();
				durationSelectedValueMillis = UnitConverter
						.convertDurationToMilliseconds(
								durationSelected.getValue(),
								durationSelected.getUnit());
				// The selected value in milliseconds is compared with the state duration in
				// milliseconds. Equal values are accepted.
				if ((durationSelectedValueMillis > UnitConverter.convertDurationToMilliseconds(stateDuration.getValue(), stateDuration.getUnit()))) {

					// Open an error dialog
					String title = "Duration is too big!";
					String durationSelectedText = optionModelController
							.getDisplayTextForAbstractDuration(durationSelected, false);
					String msg = "The chosen duration of "
							+ durationSelectedText
							+ " is greater than the overall duration of the state ("
							+ optionModelController
									.getDisplayTextForStateDuration(state) + ") !";
					JOptionPane.showMessageDialog(ownerFrame, msg, title,
							JOptionPane.ERROR_MESSAGE);

				} else { // otherwise select the duration for the point in time

					// Calculate the energy flows for the selected time
					if (getTechnicalSystemState().getStateTime() != durationSelectedValueMillis)
						getEnergyFlowsOfTheCurrentInstance(durationSelectedValueMillis);

					// Store the selected point in time for the technical state
					getTechnicalSystemState().setStateTime(
							durationSelectedValueMillis);
					// The chosen unit is stored so the point in time is shown in the unit the user
					// picked.
					getTechnicalSystemState().setStateTimeFormat(
							durationSelected.getUnit());

					// Display the results
					setTechnicalSystemStateToPanel();
					notifyValueChanged(ValueChanged.StateTime);
					done = true;
				}

			} else // leave the duration selection dialog
				done = true;
		}
	}

	/**
	 * Sets if the TechnicalSystemStatePanel should be editable.
	 * 
	 * @param b
	 *            true, if the panel should be editable
	 */
	public void setEditable(boolean b) {
		getJComboBoxInterfaceConfiguration().setEnabled(b);
		// This enables the state combo box and duration button even when no configuration or state
		// is selected. The next redraw resets both from the data.
		getJComboBoxState().setEnabled(b);
		getJButtonDuration().setEnabled(b);
		getJPanelIOList().getJTableIOList().setEnabled(b);
		// The usage-of-interfaces table stays disabled whatever b is.
		getJPanelEnergyFlows().getJTableUsageOfInterfaces().setEnabled(false);
		getDateTimeWidgetStartEvaluationTime().setEditable(b);
	}

	/*--- Actions for changes in ComboBoxes ---*/

	/**
	 * Listens to changes in the ComboBoxes for the selection of the Interface
	 * Configuration and the Current State
	 * 
	 * @param ie
	 *            Event for the ItemListener
	 * @see ItemEvent
	 */
	@Override
	public void itemStateChanged(ItemEvent ie) {
		// Each change fires a DESELECTED and a SELECTED event, and only SELECTED is handled.
		// Events raised while setTechnicalSystemStateToPanel rebuilds the models are ignored
		// through the pause flag.
		if (pauseComboBoxItemListener == false
				&& ie.getStateChange() == ItemEvent.SELECTED) {
			if (ie.getSource() == getJComboBoxInterfaceConfiguration()) {
				String selection = (String) getComboBoxModelInterfaceConfiguration()
						.getSelectedItem();// get the selection
				if (selection != null && selection.equals("") == false
						&& selection.equals(SELECTION_NOTIFICATION) == false) {
					// A new configuration keeps the previous state ID, state time and IO list.
					// setTechnicalSystemStateToPanel then shows the placeholder if that state does
					// not exist in the new configuration.
					getTechnicalSystemState().setConfigID(
							(String) getComboBoxModelInterfaceConfiguration().getSelectedItem());
				} else {
					// Choosing the placeholder resets the whole selection: IDs, state time, time
					// format, IO list, energy flows and storage loads.
					getTechnicalSystemState().setConfigID(null);
					getTechnicalSystemState().setStateID(null);
					getTechnicalSystemState().setStateTime(0);
					getTechnicalSystemState().setStateTimeFormat(null);
					getTechnicalSystemState().getIOlist().clear();
					getTechnicalSystemState().getUsageOfInterfaces().clear();
					getTechnicalSystemState().getStorageLoads().clear();
				}
				setTechnicalSystemStateToPanel();
				notifyValueChanged(ValueChanged.ConfigID);
			} else if (ie.getSource() == getJComboBoxState()) {
				String selection = (String) getComboBoxModelState()
						.getSelectedItem();// get the selection
				if (selection != null && selection.equals("") == false
						&& selection.equals(SELECTION_NOTIFICATION) == false) {
					getTechnicalSystemState().setStateID(selection);
					// A newly chosen state always starts at point in time 0. The IO list is
					// rebuilt before the energy flows are calculated, because the flow calculation
					// reads it.
					getTechnicalSystemState().setStateTime(0);
					reCreateIOList();
					getEnergyFlowsOfTheCurrentInstance(
							getTechnicalSystemState().getStateTime());
				} else {
					// Choosing the placeholder state clears everything that depends on the state,
					// but keeps the configuration.
					getTechnicalSystemState().setStateID(null);
					getTechnicalSystemState().setStateTime(0);
					getTechnicalSystemState().setStateTimeFormat(null);
					getTechnicalSystemState().getIOlist().clear();
					getTechnicalSystemState().getUsageOfInterfaces().clear();
					getTechnicalSystemState().getStorageLoads().clear();
				}
				// The panel is redrawn before listeners are notified, so they see the updated
				// display.
				setTechnicalSystemStateToPanel();
				notifyValueChanged(ValueChanged.StateID);
			}
		}
	}

	/**
	 * Reacts to the actionEvent, which occurs if the Button for the Duration of
	 * the Current State was pressed.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == getJButtonDuration()) {
			setUserSelectedStateTime();
		}
	}

	/**
	 * Notifies all registered listeners about a changed value.
	 * @param valueChanged  the kind of value that has changed
	 */
	public void notifyValueChanged(ValueChanged valueChanged) {
		TechnicalSystemStatePanelChangeEvent tsspcChEv = new TechnicalSystemStatePanelChangeEvent(
				this, valueChanged);
		// Listeners are called in the order they were registered.
		for (int i = 0; i < getChangeListener().size(); i++)
			getChangeListener().get(i).stateChanged(tsspcChEv);
	}

	private Vector<TechnicalSystemStatePanelChangeListener> getChangeListener() {
		if (changeListerner == null)
			changeListerner = new Vector<TechnicalSystemStatePanelChangeListener>();
		return this.changeListerner; 
	}
		
	/**
	 * Adds a TechnicalSystemStatePanel change listener.
	 * @param listener  the listener to add
	 */
	public void addChangeListener(TechnicalSystemStatePanelChangeListener listener) {
		getChangeListener().add(listener);
	}

	/**
	 * Removes a TechnicalSystemStatePanel change listener.
	 * @param listener  the listener to remove
	 */
	public void removedChangeListener(TechnicalSystemStatePanelChangeListener listener) {
		getChangeListener().remove(listener);
	}

}
