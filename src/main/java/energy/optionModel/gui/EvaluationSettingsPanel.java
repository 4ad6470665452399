/*
 * Edits the controller's EvaluationSettings in place. A table lists the evaluation state entries,
 * an entry is turned into a TechnicalSystemState once a configuration or state is chosen, and a
 * TechnicalSystemStatePanel edits the selected entry. Tool bar fields write the time format and
 * the data repetition straight into the settings, while the StateKeyIOTable below lists the system
 * variables. Every change to the state list calls resetInitialTechnicalSystemStateEvaluation on
 * the evaluation process. The panel observes the controller and reloads everything when a
 * technical system is created or loaded. The isRefreshing flag keeps the events fired while fields
 * are being filled from being written back.
 */
package energy.optionModel.gui;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.evaluation.gui.TechnicalSystemStatePanel;
import energy.evaluation.gui.TechnicalSystemStatePanelChangeEvent;
import energy.evaluation.gui.TechnicalSystemStatePanelChangeListener;
import energy.evaluation.gui.stateKey.StateKeyIOTable;
import energy.optionModel.EvaluationSettings;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemStateTime;
import energy.optionModel.gui.components.DataRepetitionComboBox;
import energy.optionModel.gui.components.InitialStateEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The view of the evaluation settings of a technical system: the list of evaluation states
 * (the first entry is the start state, the last entry's time the end of the evaluation), the
 * selected entry in a {@link TechnicalSystemStatePanel}, the time format, the repetition of
 * measurements and cost model and the state keys of the system variables.
 */
@SuppressWarnings("deprecation")
public class EvaluationSettingsPanel extends JPanel implements Observer, ActionListener, TechnicalSystemStatePanelChangeListener {

	private static final long serialVersionUID = 8413596011251840771L;

	/**
	 * Model column indices: 0 holds the configuration ID, 1 the state ID and 2 the formatted
	 * global time. The editors and setEvaluationStateValue depend on this order.
	 */
	private static final String[] COLUMN_NAMES = { "Interface Configuration", "State", "Global Time" };

	private OptionModelController optionModelController;
	/**
	 * True while refresh fills the time format field and the repetition combo box. Listeners check
	 * it so those programmatic changes are not written back into the settings.
	 */
	private boolean isRefreshing;

	private JToolBar jToolBar;
	private JButton jButtonAdd;
	private JButton jButtonRemove;
	private JTextField jTextFieldTimeFormat;
	private DataRepetitionComboBox dataRepetitionComboBox;
	private AbstractTableModel tableModel;
	private JTable jTableEvaluationStates;
	private StateKeyIOTable stateKeyIOTable;
	private TechnicalSystemStatePanel technicalSystemStatePanel;

	/**
	 * Constructor of the view.
	 * @param optionModelController the controller of the option model
	 */
	public EvaluationSettingsPanel(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
		this.optionModelController.addObserver(this);
		this.setLayout(new BorderLayout());
		this.add(this.getJToolBar(), BorderLayout.NORTH);

		// Building the table here also creates tableModel, which refresh at the end of the
		// constructor fires on.
		JScrollPane jScrollPaneStates = new JScrollPane(this.getJTableEvaluationStates());
		jScrollPaneStates.setBorder(BorderFactory.createTitledBorder("Evaluation States (first: start state, last: end time)"));
		this.getStateKeyIOTable().setBorder(BorderFactory.createTitledBorder("State Keys"));
		JSplitPane jSplitPaneLeft = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jScrollPaneStates, this.getStateKeyIOTable());
		jSplitPaneLeft.setResizeWeight(0.5);
		JScrollPane jScrollPaneState = new JScrollPane(this.getTechnicalSystemStatePanel());
		jScrollPaneState.setMinimumSize(new Dimension(300, 200));
		JSplitPane jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, jSplitPaneLeft, jScrollPaneState);
		jSplitPane.setResizeWeight(0.6);
		this.add(jSplitPane, BorderLayout.CENTER);
		this.refresh();
	}

	private EvaluationSettings getEvaluationSettings() {
		return optionModelController.getEvaluationSettings();
	}
	private List<TechnicalSystemStateTime> getEvaluationStateList() {
		return this.getEvaluationSettings().getEvaluationStateList();
	}

	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(this.getJButtonAdd());
			jToolBar.add(this.getJButtonRemove());
			jToolBar.addSeparator();
			jToolBar.add(new JLabel(" Time Format: "));
			jToolBar.add(this.getJTextFieldTimeFormat());
			jToolBar.addSeparator();
			jToolBar.add(new JLabel(" Repetition: "));
			jToolBar.add(this.getDataRepetitionComboBox());
		}
		return jToolBar;
	}
	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			jButtonAdd = new JButton("Add", GlobalInfo.getImageIcon("ListPlus.png"));
			jButtonAdd.setToolTipText("Add Evaluation State");
			jButtonAdd.addActionListener(this);
		}
		return jButtonAdd;
	}
	private JButton getJButtonRemove() {
		if (jButtonRemove == null) {
			jButtonRemove = new JButton("Remove", GlobalInfo.getImageIcon("ListMinus.png"));
			jButtonRemove.setToolTipText("Remove Evaluation State");
			jButtonRemove.addActionListener(this);
		}
		return jButtonRemove;
	}

	/**
	 * @return The field of the time format; a valid pattern is written into the settings at once.
	 */
	private JTextField getJTextFieldTimeFormat() {
		if (jTextFieldTimeFormat == null) {
			jTextFieldTimeFormat = new JTextField(12);
			jTextFieldTimeFormat.setMaximumSize(new Dimension(160, 26));
			jTextFieldTimeFormat.setToolTipText("Time Format of the Evaluation");
			jTextFieldTimeFormat.getDocument().addDocumentListener(new DocumentListener() {
				// Each keystroke triggers a write attempt. Only text that forms a valid pattern
				// reaches the settings.
				@Override
				public void insertUpdate(DocumentEvent de) {
					setTimeFormat();
				}
				@Override
				public void removeUpdate(DocumentEvent de) {
					setTimeFormat();
				}
				@Override
				public void changedUpdate(DocumentEvent de) {
					setTimeFormat();
				}
			});
		}
		return jTextFieldTimeFormat;
	}
	private void setTimeFormat() {
		if (isRefreshing) return;
		String timeFormat = this.getJTextFieldTimeFormat().getText();
		try {
			// The SimpleDateFormat constructor throws IllegalArgumentException for an invalid
			// pattern. The settings then keep their previous format while the user is still
			// typing.
			new SimpleDateFormat(timeFormat);
		} catch (IllegalArgumentException iaEx) {
			return;
		}
		this.getEvaluationSettings().setTimeFormat(timeFormat);
		// Repainting makes the Global Time column use the new pattern at once.
		this.getJTableEvaluationStates().repaint();
	}

	/**
	 * @return The combo box of the repetition of measurements and cost model.
	 */
	public DataRepetitionComboBox getDataRepetitionComboBox() {
		if (dataRepetitionComboBox == null) {
			dataRepetitionComboBox = new DataRepetitionComboBox();
			dataRepetitionComboBox.setMaximumSize(new Dimension(100, 26));
			dataRepetitionComboBox.addActionListener(this);
		}
		return dataRepetitionComboBox;
	}

	/**
	 * @return The table of the evaluation states.
	 */
	public JTable getJTableEvaluationStates() {
		if (jTableEvaluationStates == null) {
			tableModel = new AbstractTableModel() {
				private static final long serialVersionUID = -4330658870318640313L;
				@Override
				public int getRowCount() {
					return getEvaluationStateList().size();
				}
				@Override
				public int getColumnCount() {
					return COLUMN_NAMES.length;
				}
				@Override
				public String getColumnName(int column) {
					return COLUMN_NAMES[column];
				}
				@Override
				public Object getValueAt(int row, int column) {
					TechnicalSystemStateTime tsst = getEvaluationStateList().get(row);
					// Entries that are only a TechnicalSystemStateTime have no configuration or
					// state, so columns 0 and 1 show null for them.
					TechnicalSystemState tss = tsst instanceof TechnicalSystemState ? (TechnicalSystemState) tsst : null;
					switch (column) {
					case 0:
						return tss == null ? null : tss.getConfigID();
					case 1:
						return tss == null ? null : tss.getStateID();
					default:
						// A new formatter is made for each cell from the current settings, so a
						// format change takes effect at the next repaint.
						return getSimpleDateFormat().format(tsst.getGlobalTime());
					}
				}
				@Override
				public boolean isCellEditable(int row, int column) {
					// Columns 0 and 2 are always editable. The state column opens only once a
					// configuration is set, because the state editor needs that configuration.
					return column != 1 || getValueAt(row, 0) != null;
				}
				@Override
				public void setValueAt(Object value, int row, int column) {
					setEvaluationStateValue(value, row, column);
				}
			};
			jTableEvaluationStates = new JTable(tableModel);
			jTableEvaluationStates.getTableHeader().setReorderingAllowed(false);
			// Single selection, because the state panel shows exactly one entry.
			jTableEvaluationStates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableEvaluationStates.getColumnModel().getColumn(0).setCellEditor(this.createConfigurationEditor());
			jTableEvaluationStates.getColumnModel().getColumn(1).setCellEditor(new InitialStateEditor(optionModelController));
			jTableEvaluationStates.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent lse) {
					// Only the final selection of a mouse drag updates the state panel.
					if (lse.getValueIsAdjusting() == false) {
						showSelectedEvaluationState();
					}
				}
			});
		}
		return jTableEvaluationStates;
	}

	/**
	 * @return An editor that offers the interface configurations of the technical system.
	 */
	private DefaultCellEditor createConfigurationEditor() {
		final JComboBox<String> jComboBox = new JComboBox<String>();
		return new DefaultCellEditor(jComboBox) {
			private static final long serialVersionUID = -2124337526232014254L;
			@Override
			public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
				// The list is rebuilt each time the editor opens, so configurations added to the
				// technical system since the last edit are offered.
				Vector<String> configIDs = new Vector<String>();
				for (TechnicalInterfaceConfiguration tic : optionModelController.getTechnicalSystem().getInterfaceConfigurations()) {
					configIDs.add(tic.getConfigID());
				}
				jComboBox.setModel(new DefaultComboBoxModel<String>(configIDs));
				return super.getTableCellEditorComponent(table, value, isSelected, row, column);
			}
		};
	}

	private SimpleDateFormat getSimpleDateFormat() {
		return new SimpleDateFormat(this.getEvaluationSettings().getTimeFormat());
	}

	/**
	 * Writes an edited cell into the entry of the evaluation state list: an interface
	 * configuration or a state turns the entry into a technical system state.
	 */
	private void setEvaluationStateValue(Object value, int row, int column) {
		TechnicalSystemStateTime tsst = this.getEvaluationStateList().get(row);
		if (column == 2) {
			try {
				// The text is parsed with the current time format. Example: with pattern "HH:mm",
				// "08:30" becomes 8.5 hours after the formatter's base date, stored in
				// milliseconds.
				tsst.setGlobalTime(this.getSimpleDateFormat().parse((String) value).getTime());
			} catch (ParseException pEx) {
				// Text that does not parse leaves the time unchanged and skips the update and the
				// process reset below.
				return;
			}
		} else if (value != null) {
			TechnicalSystemState tss;
			// A plain time entry is replaced in the list by a TechnicalSystemState that takes over
			// its time and description. Later edits then work on the replacement.
			if (tsst instanceof TechnicalSystemState) {
				tss = (TechnicalSystemState) tsst;
			} else {
				tss = new TechnicalSystemState();
				tss.setGlobalTime(tsst.getGlobalTime());
				tss.setDescription(tsst.getDescription());
				this.getEvaluationStateList().set(row, tss);
			}
			if (column == 0) {
				tss.setConfigID((String) value);
				// After a configuration change the old state ID is kept only if a state with that
				// ID exists in the new configuration.
				if (optionModelController.getState(optionModelController.getTechnicalInterfaceConfiguration(tss.getConfigID()), tss.getStateID()) == null) {
					tss.setStateID(null);
				}
			} else {
				tss.setStateID((String) value);
				// Choosing a state restarts it at state time 0 and rebuilds its IO list from the
				// controller for that state.
				tss.setStateTime(0);
				tss.getIOlist().clear();
				tss.getIOlist().addAll(optionModelController.createTechnicalSystemStateIOList(tss, true));
				this.getTechnicalSystemStatePanel().setTechnicalSystemStateTime(tss);
				this.getTechnicalSystemStatePanel().getEnergyFlowsOfTheCurrentInstance(0);
			}
		}
		// The row is redrawn and the process reset before the panel is updated, for every edit
		// that was not rejected above.
		this.setEvaluationStateListChanged(row);
		this.showSelectedEvaluationState();
	}

	/**
	 * Shows the entry of the selected row in the state panel; without a selection the panel cannot be edited.
	 */
	private void showSelectedEvaluationState() {
		int row = this.getJTableEvaluationStates().getSelectedRow();
		if (row < 0) {
			// With no selection the panel gets an empty placeholder entry and is made read-only,
			// so nothing can be written into the list.
			this.getTechnicalSystemStatePanel().setTechnicalSystemStateTime(new TechnicalSystemStateTime());
			this.getTechnicalSystemStatePanel().setEditable(false);
		} else {
			this.getTechnicalSystemStatePanel().setTechnicalSystemStateTime(this.getEvaluationStateList().get(row));
			this.getTechnicalSystemStatePanel().setEditable(true);
		}
	}

	/**
	 * Shows a changed row and drops the evaluated start state of the evaluation process.
	 */
	private void setEvaluationStateListChanged(int row) {
		// Only the changed row is redrawn. The evaluation process then drops its start state,
		// because any list entry may change it.
		tableModel.fireTableRowsUpdated(row, row);
		optionModelController.getEvaluationProcess().resetInitialTechnicalSystemStateEvaluation();
	}

	/**
	 * @return The table of the state keys.
	 */
	public StateKeyIOTable getStateKeyIOTable() {
		if (stateKeyIOTable == null) {
			stateKeyIOTable = new StateKeyIOTable(optionModelController);
		}
		return stateKeyIOTable;
	}

	/**
	 * @return The panel that shows and edits the selected evaluation state.
	 */
	public TechnicalSystemStatePanel getTechnicalSystemStatePanel() {
		if (technicalSystemStatePanel == null) {
			// Created read-only. showSelectedEvaluationState makes it editable only while a row is
			// selected.
			technicalSystemStatePanel = new TechnicalSystemStatePanel(optionModelController, null);
			technicalSystemStatePanel.setEditable(false);
			technicalSystemStatePanel.addChangeListener(this);
		}
		return technicalSystemStatePanel;
	}

	/**
	 * Shows the evaluation settings of the current technical system.
	 */
	private void refresh() {
		isRefreshing = true;
		// Setting the text fires the document listener. Because isRefreshing is set, setTimeFormat
		// does not write the value back.
		this.getJTextFieldTimeFormat().setText(this.getEvaluationSettings().getTimeFormat());
		this.getDataRepetitionComboBox().setDataRepetition(this.getEvaluationSettings().getDataRepetition());
		isRefreshing = false;
		// Fired after the flag is cleared. The model reads the list from the settings on demand,
		// so this is enough to show a different list.
		tableModel.fireTableDataChanged();
		this.getStateKeyIOTable().refresh();
		this.showSelectedEvaluationState();
	}

	@Override
	public void stateChanged(TechnicalSystemStatePanelChangeEvent changeEvent) {
		int row = this.getJTableEvaluationStates().getSelectedRow();
		TechnicalSystemStateTime tsst = this.getTechnicalSystemStatePanel().getTechnicalSystemStateTime();
		// Panel edits replace the list entry at the selected row with the panel's object. Without
		// a selection nothing is stored.
		if (row >= 0 && tsst != null) {
			this.getEvaluationStateList().set(row, tsst);
			this.setEvaluationStateListChanged(row);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonAdd()) {
			List<TechnicalSystemStateTime> stateList = this.getEvaluationStateList();
			TechnicalSystemStateTime tsst = new TechnicalSystemStateTime();
			// The first entry starts at the current time rounded down to the whole minute. For
			// example, 125,000 ms becomes 120,000 ms. Each further entry copies the last entry's
			// time.
			tsst.setGlobalTime(stateList.isEmpty() ? System.currentTimeMillis() / 60000 * 60000 : stateList.get(stateList.size() - 1).getGlobalTime());
			stateList.add(tsst);
			tableModel.fireTableRowsInserted(stateList.size() - 1, stateList.size() - 1);
			// Selecting the new row shows it in the state panel through the selection listener.
			this.getJTableEvaluationStates().setRowSelectionInterval(stateList.size() - 1, stateList.size() - 1);
			optionModelController.getEvaluationProcess().resetInitialTechnicalSystemStateEvaluation();
		} else if (ae.getSource() == this.getJButtonRemove()) {
			int row = this.getJTableEvaluationStates().getSelectedRow();
			if (row >= 0) {
				// A running edit is cancelled first, so the editor does not write its value into a
				// row index that now belongs to another entry.
				if (this.getJTableEvaluationStates().isEditing()) {
					this.getJTableEvaluationStates().getCellEditor().cancelCellEditing();
				}
				this.getEvaluationStateList().remove(row);
				tableModel.fireTableRowsDeleted(row, row);
				if (this.getEvaluationStateList().isEmpty() == false) {
					// The selection stays at the same index, or moves to the new last row.
					// Example: removing row 2 of three selects row 1. An emptied list leaves no
					// selection.
					row = Math.min(row, this.getEvaluationStateList().size() - 1);
					this.getJTableEvaluationStates().setRowSelectionInterval(row, row);
				}
				optionModelController.getEvaluationProcess().resetInitialTechnicalSystemStateEvaluation();
			}
		} else if (ae.getSource() == this.getDataRepetitionComboBox() && isRefreshing == false) {
			this.getEvaluationSettings().setDataRepetition(this.getDataRepetitionComboBox().getDataRepetition());
		}
	}

	@Override
	public void update(Observable observable, Object notification) {
		if (notification instanceof OptionModelNotification) {
			OptionModelNotification.Reason reason = ((OptionModelNotification) notification).getReason();
			// A new or loaded system brings a new state list. The selection is cleared before the
			// reload, so an old row index cannot point into the new list.
			if (reason == OptionModelNotification.Reason.TechnicalSystemNew || reason == OptionModelNotification.Reason.TechnicalSystemLoaded) {
				this.getJTableEvaluationStates().clearSelection();
				this.refresh();
			} else if (reason == OptionModelNotification.Reason.SystemVariablesEdited) {
				// Edited system variables only change the state key rows. The evaluation state
				// list stays as it is.
				this.getStateKeyIOTable().refresh();
			}
		}
	}

}
