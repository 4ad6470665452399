/*
 * Shows and edits the controller's technical system: its ID and description in text fields, and
 * its interface configurations in a one-column table whose model reads the controller's list on
 * every call. Each user edit is written straight into the TechnicalSystem and then announced
 * through setChangedAndNotifyObservers. The refresh methods go the other way and copy the model
 * into the view, with fillingTexts keeping those copies from being written back. The table and
 * both configuration buttons change the selection only through selectConfiguration, and
 * showSelectedConfiguration mirrors the selection model back into the table.
 */
package energy.optionModel.gui;

import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.OptionModelNotification.Reason;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystem;
import energy.optionModel.gui.sysVariables.SystemVariableDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The view of the technical system's ID and description and of its interface configurations:
 * add, remove and rename (edit the ID in the table) a configuration. Selecting a configuration
 * selects it and its first state in the selection model.
 */
public class TechnicalSystemPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 3046193417437470457L;

	/**
	 * Every read of the system, the selection model and the owner frame goes through the
	 * controller, so a newly loaded system appears as soon as a refresh method runs.
	 */
	private OptionModelController optionModelController;
	/** True while the texts are set from the model, so that they are not written back. */
	private boolean fillingTexts;

	private JTextField jTextFieldSystemID;
	private JTextArea jTextAreaDescription;
	private JTable jTableConfigurations;
	/**
	 * Keeps no copy of the configurations, so it must be told of list changes with
	 * fireTableDataChanged.
	 */
	private AbstractTableModel tableModelConfigurations;
	private JButton jButtonAddConfiguration;
	private JButton jButtonRemoveConfiguration;
	private JButton jButtonSystemVariables;

	/**
	 * Creates the view.
	 * @param optionModelController the controller of the edited technical system
	 */
	public TechnicalSystemPanel(OptionModelController optionModelController) {
		// Must be set before initialize, because the table model created there reads the
		// configurations through the controller.
		this.optionModelController = optionModelController;
		this.initialize();
	}

	private void initialize() {
		JPanel jPanelSystem = new JPanel(new GridBagLayout());
		jPanelSystem.setBorder(BorderFactory.createTitledBorder("Technical System"));
		// Labels in column 0 keep their size, while the fields in column 1 take all extra width
		// (weightx 1) and fill it. The button in row 2 shares column 1 but keeps its own size
		// because fill is reset to NONE.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 5, 2, 5);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		jPanelSystem.add(new JLabel("ID:"), gbc);
		gbc.gridy = 1;
		jPanelSystem.add(new JLabel("Description:"), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		jPanelSystem.add(this.getJTextFieldSystemID(), gbc);
		gbc.gridy = 1;
		jPanelSystem.add(new JScrollPane(this.getJTextAreaDescription()), gbc);
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.NONE;
		jPanelSystem.add(this.getJButtonSystemVariables(), gbc);

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(this.getJButtonAddConfiguration());
		jPanelButtons.add(this.getJButtonRemoveConfiguration());
		JPanel jPanelConfigurations = new JPanel(new BorderLayout());
		jPanelConfigurations.setBorder(BorderFactory.createTitledBorder("Interface Configurations"));
		jPanelConfigurations.add(jPanelButtons, BorderLayout.NORTH);
		jPanelConfigurations.add(new JScrollPane(this.getJTableConfigurations()), BorderLayout.CENTER);

		this.setLayout(new BorderLayout());
		this.add(jPanelSystem, BorderLayout.NORTH);
		this.add(jPanelConfigurations, BorderLayout.CENTER);
	}

	/**
	 * @return The text field of the system's ID; each change is written into the model.
	 */
	public JTextField getJTextFieldSystemID() {
		if (jTextFieldSystemID == null) {
			jTextFieldSystemID = new JTextField();
			// The field and the area each get their own listener, but each listener writes both
			// texts, so any keystroke stores the ID and the description together.
			jTextFieldSystemID.getDocument().addDocumentListener(this.createDocumentListener());
		}
		return jTextFieldSystemID;
	}

	/**
	 * @return The text area of the system's description; each change is written into the model.
	 */
	public JTextArea getJTextAreaDescription() {
		if (jTextAreaDescription == null) {
			jTextAreaDescription = new JTextArea(3, 30);
			jTextAreaDescription.setLineWrap(true);
			jTextAreaDescription.setWrapStyleWord(true);
			jTextAreaDescription.getDocument().addDocumentListener(this.createDocumentListener());
		}
		return jTextAreaDescription;
	}

	private DocumentListener createDocumentListener() {
		return new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent de) {
				writeSystemIDAndDescription();
			}
			@Override
			public void removeUpdate(DocumentEvent de) {
				writeSystemIDAndDescription();
			}
			@Override
			public void changedUpdate(DocumentEvent de) {
				writeSystemIDAndDescription();
			}
		};
	}

	/**
	 * Writes the texts into the model and notifies, unless they are being set from the model.
	 */
	private void writeSystemIDAndDescription() {
		// Without this guard, setting the ID from the model would store the new ID with the old
		// description and send a notification for a change that came from the model.
		if (this.fillingTexts) return;
		TechnicalSystem technicalSystem = this.optionModelController.getTechnicalSystem();
		technicalSystem.setSystemID(this.getJTextFieldSystemID().getText());
		technicalSystem.setSystemDescription(this.getJTextAreaDescription().getText());
		// A system edit passes null as the notification's object, unlike configuration edits,
		// which pass the configuration.
		this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TechnicalSystemEdited, null));
	}

	/**
	 * @return The table of the interface configurations; the ID is edited in the table.
	 */
	public JTable getJTableConfigurations() {
		if (jTableConfigurations == null) {
			jTableConfigurations = new JTable(this.getTableModelConfigurations());
			jTableConfigurations.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableConfigurations.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent lse) {
					int row = jTableConfigurations.getSelectedRow();
					// Ignores the intermediate events of a drag, and the -1 row reported when the
					// selection is cleared, which JTable does when fireTableDataChanged is called.
					if (lse.getValueIsAdjusting() == false && row >= 0) {
						TechnicalInterfaceConfiguration tic = getConfigurations().get(row);
						// Only a configuration that differs from the selection model's is passed
						// on, so re-selecting the row set by showSelectedConfiguration does not
						// reset the selected state to the first one.
						if (tic != optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration()) {
							selectConfiguration(tic);
						}
					}
				}
			});
		}
		return jTableConfigurations;
	}

	private AbstractTableModel getTableModelConfigurations() {
		if (tableModelConfigurations == null) {
			tableModelConfigurations = new AbstractTableModel() {
				private static final long serialVersionUID = -1496530937815484409L;
				@Override
				public int getRowCount() {
					// Counts the controller's list on each call, so rows appear or vanish only
					// once fireTableDataChanged makes the table ask again.
					return getConfigurations().size();
				}
				@Override
				public int getColumnCount() {
					return 1;
				}
				@Override
				public String getColumnName(int column) {
					return "Configuration ID";
				}
				@Override
				public Object getValueAt(int row, int column) {
					return getConfigurations().get(row).getConfigID();
				}
				@Override
				public boolean isCellEditable(int row, int column) {
					return true;
				}
				@Override
				public void setValueAt(Object value, int row, int column) {
					TechnicalInterfaceConfiguration tic = getConfigurations().get(row);
					// The default cell editor delivers the edited text as a String. The ID is
					// changed on the configuration object itself, which is then sent with the
					// notification.
					tic.setConfigID((String) value);
					optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.InterfaceConfigurationEdited, tic));
				}
			};
		}
		return tableModelConfigurations;
	}

	/**
	 * actionPerformed adds to and removes from the returned list to change the system's
	 * configurations, so it relies on getting the system's live list.
	 */
	private List<TechnicalInterfaceConfiguration> getConfigurations() {
		return this.optionModelController.getTechnicalSystem().getInterfaceConfigurations();
	}

	/**
	 * Selects the configuration (may be null) and its first state.
	 */
	private void selectConfiguration(TechnicalInterfaceConfiguration tic) {
		this.optionModelController.getSelectionModel().setSelectedTechnicalInterfaceConfiguration(tic);
		// The state always follows the configuration: it is the configuration's first state, or
		// null when the configuration is null or has no states, so removing the last configuration
		// clears both.
		this.optionModelController.getSelectionModel().setSelectedState(tic == null || tic.getSystemStates().isEmpty() ? null : tic.getSystemStates().get(0));
	}

	private JButton getJButtonAddConfiguration() {
		if (jButtonAddConfiguration == null) {
			jButtonAddConfiguration = new JButton("Add Configuration");
			jButtonAddConfiguration.addActionListener(this);
		}
		return jButtonAddConfiguration;
	}

	private JButton getJButtonRemoveConfiguration() {
		if (jButtonRemoveConfiguration == null) {
			jButtonRemoveConfiguration = new JButton("Remove Configuration");
			jButtonRemoveConfiguration.addActionListener(this);
		}
		return jButtonRemoveConfiguration;
	}

	/**
	 * @return The button that opens the dialog of the system's I/O variables.
	 */
	public JButton getJButtonSystemVariables() {
		if (jButtonSystemVariables == null) {
			jButtonSystemVariables = new JButton("I/O Variables ...");
			jButtonSystemVariables.addActionListener(this);
		}
		return jButtonSystemVariables;
	}

	/**
	 * Shows the ID and the description of the current technical system and its configurations.
	 */
	public void refreshTechnicalSystem() {
		TechnicalSystem technicalSystem = this.optionModelController.getTechnicalSystem();
		// Covers both setText calls, each of which fires document events; it is cleared before
		// refreshConfigurations so that later user edits are written again.
		this.fillingTexts = true;
		this.getJTextFieldSystemID().setText(technicalSystem.getSystemID());
		this.getJTextAreaDescription().setText(technicalSystem.getSystemDescription());
		this.fillingTexts = false;
		this.refreshConfigurations();
	}

	/**
	 * Shows the current list of configurations and the selected one.
	 */
	public void refreshConfigurations() {
		// Re-reading the list also clears the table's row selection, so the selected row has to be
		// set again from the selection model.
		this.getTableModelConfigurations().fireTableDataChanged();
		this.showSelectedConfiguration();
	}

	/**
	 * Selects the row of the configuration selected in the selection model.
	 */
	public void showSelectedConfiguration() {
		TechnicalInterfaceConfiguration tic = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
		// indexOf gives -1 when no configuration is selected or the selected one is not in the
		// current list.
		MainPanel.selectRow(this.getJTableConfigurations(), this.getConfigurations().indexOf(tic));
		this.getJButtonRemoveConfiguration().setEnabled(tic != null);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonAddConfiguration()) {
			// The existing IDs are handed to MainPanel.createNewID together with the prefix.
			Vector<String> configIDs = new Vector<String>();
			for (TechnicalInterfaceConfiguration tic : this.getConfigurations()) {
				configIDs.add(tic.getConfigID());
			}
			TechnicalInterfaceConfiguration tic = new TechnicalInterfaceConfiguration();
			tic.setConfigID(MainPanel.createNewID("Configuration ", configIDs));
			// The configuration is appended to the system's list before the notification, and is
			// selected only after it, along with its first state if it has any.
			this.getConfigurations().add(tic);
			this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.InterfaceConfigurationEdited, tic));
			this.selectConfiguration(tic);
		} else if (ae.getSource() == this.getJButtonRemoveConfiguration()) {
			TechnicalInterfaceConfiguration tic = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
			// Removes the configuration held by the selection model; then the first remaining
			// configuration is selected, or none when the list is now empty.
			this.getConfigurations().remove(tic);
			this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.InterfaceConfigurationEdited, tic));
			this.selectConfiguration(this.getConfigurations().isEmpty() ? null : this.getConfigurations().get(0));
		} else if (ae.getSource() == this.getJButtonSystemVariables()) {
			Frame owner = this.optionModelController.getGlobalInfo().getOwnerFrameForComponent(this);
			List<SystemVariableDefinition> systemVariables = this.optionModelController.getTechnicalSystem().getSystemVariables();
			SystemVariableDialog sysVarDialog = new SystemVariableDialog(owner, this.optionModelController, systemVariables);
			// The definitions are read right after setVisible returns, so this relies on the
			// dialog blocking until it is closed.
			sysVarDialog.setVisible(true);
			// The system's list is refilled in place and stays the same object; the notification
			// follows every time the dialog closes, whether or not anything changed.
			systemVariables.clear();
			systemVariables.addAll(sysVarDialog.getSystemVariableDefinitions());
			sysVarDialog.dispose();
			this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.SystemVariablesEdited, systemVariables));
		}
	}

}
