/*
 * Shows two linked tables in a vertical split: the states of the configuration selected in the
 * controller's selection model and, below them, the transitions of the selected state. Neither
 * table model keeps rows of its own. Every call reads the lists again through the selection model,
 * so a refresh only needs fireTableDataChanged. Table selections are written into the selection
 * model. Edits and button actions change the model objects in place and then notify observers with
 * StateEdited or TransitionEdited. MainPanel answers by calling refreshStates, showSelectedState
 * or refreshTransitions.
 */
package energy.optionModel.gui;

import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.OptionModelNotification.Reason;
import energy.StateToStateTransition;
import energy.optionModel.State;
import energy.optionModel.StateTransition;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.gui.components.DurationCellEditor;
import energy.optionModel.gui.components.DurationCellRenderer;
import energy.optionModel.gui.components.StateTransitionEditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * The view of the states of the selected interface configuration (add, remove; ID and
 * description are edited in the table) and of the transitions of the selected state (add; next
 * state, minimum and maximum duration are edited in the table).
 */
public class StatePanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 8135406387117286787L;

	/**
	 * The order is fixed by index: getValueAt and setValueAt treat column 0 as the ID and any
	 * other column as the description.
	 */
	private static final String[] STATE_COLUMN_NAMES = { "State ID", "Description" };
	/**
	 * getJTableTransitions sets the next-state editor on column 1 and the duration editor and
	 * renderer on columns 2 and 3, so these names must keep that order.
	 */
	private static final String[] TRANSITION_COLUMN_NAMES = { "State", "Next State", "Min. Duration", "Max. Duration" };

	private OptionModelController optionModelController;

	private JButton jButtonAddState;
	private JButton jButtonRemoveState;
	private JTable jTableStates;
	private AbstractTableModel tableModelStates;
	private JPanel jPanelTransitions;
	private JButton jButtonAddTransition;
	private JTable jTableTransitions;
	private AbstractTableModel tableModelTransitions;

	/**
	 * Creates the view.
	 * @param optionModelController the controller of the edited technical system
	 */
	public StatePanel(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
		this.initialize();
	}

	private void initialize() {
		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(this.getJButtonAddState());
		jPanelButtons.add(this.getJButtonRemoveState());
		JPanel jPanelStates = new JPanel(new BorderLayout());
		jPanelStates.add(jPanelButtons, BorderLayout.NORTH);
		jPanelStates.add(new JScrollPane(this.getJTableStates()), BorderLayout.CENTER);

		JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, jPanelStates, this.getJPanelTransitions());
		// Extra height is shared equally between the state table and the transition panel.
		jSplitPane.setResizeWeight(0.5);
		this.setLayout(new BorderLayout());
		this.add(jSplitPane, BorderLayout.CENTER);
	}

	private JButton getJButtonAddState() {
		if (jButtonAddState == null) {
			jButtonAddState = new JButton("Add State");
			jButtonAddState.addActionListener(this);
		}
		return jButtonAddState;
	}

	private JButton getJButtonRemoveState() {
		if (jButtonRemoveState == null) {
			jButtonRemoveState = new JButton("Remove State");
			jButtonRemoveState.addActionListener(this);
		}
		return jButtonRemoveState;
	}

	/**
	 * @return The table of the states of the selected configuration.
	 */
	public JTable getJTableStates() {
		if (jTableStates == null) {
			jTableStates = new JTable(this.getTableModelStates());
			// Single selection matches the selection model, which holds one selected state.
			jTableStates.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableStates.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent lse) {
					int row = jTableStates.getSelectedRow();
					// Skips events while the selection is still adjusting and events with no row,
					// so clearing the table selection never clears the selected state.
					if (lse.getValueIsAdjusting() == false && row >= 0) {
						State state = getStates().get(row);
						// Writing only a different state means that selecting a row from code, as
						// showSelectedState does, does not set the same state again.
						if (state != optionModelController.getSelectionModel().getSelectedState()) {
							optionModelController.getSelectionModel().setSelectedState(state);
						}
					}
				}
			});
		}
		return jTableStates;
	}

	private AbstractTableModel getTableModelStates() {
		if (tableModelStates == null) {
			tableModelStates = new AbstractTableModel() {
				private static final long serialVersionUID = -2302797419620402826L;
				@Override
				public int getRowCount() {
					// With no configuration selected getStates is empty, so the table has no rows.
					return getStates().size();
				}
				@Override
				public int getColumnCount() {
					return STATE_COLUMN_NAMES.length;
				}
				@Override
				public String getColumnName(int column) {
					return STATE_COLUMN_NAMES[column];
				}
				@Override
				public Object getValueAt(int row, int column) {
					State state = getStates().get(row);
					return column == 0 ? state.getStateID() : state.getDescription();
				}
				@Override
				public boolean isCellEditable(int row, int column) {
					return true;
				}
				@Override
				public void setValueAt(Object value, int row, int column) {
					State state = getStates().get(row);
					if (column == 0) {
						// The cast holds because JTable's default editor for an Object column
						// returns the edited text as a String.
						state.setStateID((String) value);
					} else {
						state.setDescription((String) value);
					}
					// MainPanel answers StateEdited with refreshStates, which refills the table
					// and selects the selected state's row again.
					optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.StateEdited, state));
				}
			};
		}
		return tableModelStates;
	}

	/**
	 * @return The states of the selected configuration, an empty list if none is selected.
	 */
	private List<State> getStates() {
		TechnicalInterfaceConfiguration tic = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
		// With no configuration this is a new empty Vector, so adding to it changes nothing.
		// Otherwise callers get the configuration's own list and change it in place.
		return tic == null ? new Vector<State>() : tic.getSystemStates();
	}

	/**
	 * @return The state selected in the selection model, if it belongs to the selected configuration, else null.
	 */
	private State getSelectedState() {
		State state = this.optionModelController.getSelectionModel().getSelectedState();
		// A selected state left over from another configuration counts as none here. That disables
		// Remove State and Add Transition and empties the transition table.
		return this.getStates().contains(state) ? state : null;
	}

	private JPanel getJPanelTransitions() {
		if (jPanelTransitions == null) {
			JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
			jPanelButtons.add(this.getJButtonAddTransition());
			jPanelTransitions = new JPanel(new BorderLayout());
			jPanelTransitions.setBorder(BorderFactory.createTitledBorder("Transitions of the selected state"));
			jPanelTransitions.add(jPanelButtons, BorderLayout.NORTH);
			jPanelTransitions.add(new JScrollPane(this.getJTableTransitions()), BorderLayout.CENTER);
		}
		return jPanelTransitions;
	}

	private JButton getJButtonAddTransition() {
		if (jButtonAddTransition == null) {
			jButtonAddTransition = new JButton("Add Transition");
			jButtonAddTransition.addActionListener(this);
		}
		return jButtonAddTransition;
	}

	/**
	 * @return The table of the transitions of the selected state: state, next state, minimum and maximum duration.
	 */
	public JTable getJTableTransitions() {
		if (jTableTransitions == null) {
			jTableTransitions = new JTable(this.getTableModelTransitions()) {
				private static final long serialVersionUID = 6390815243713585404L;
				/**
				 * The editors work on the selected transition, so the edited row's transition is selected first.
				 */
				@Override
				public Component prepareEditor(TableCellEditor editor, int row, int column) {
					// Runs before the editor component is built, so the editors read the edited
					// row's transition from the selection model.
					StateTransition stateTransition = getTransitions().get(row);
					if (stateTransition != optionModelController.getSelectionModel().getSelectedStateTransition()) {
						optionModelController.getSelectionModel().setSelectedStateTransition(stateTransition);
					}
					return super.prepareEditor(editor, row, column);
				}
				/**
				 * The duration editor clicks its button itself, so a mouse press, which the table would pass on
				 * to that button, starts the editing afterwards instead; else the dialog would open twice.
				 */
				@Override
				public boolean editCellAt(int row, int column, EventObject eventObject) {
					// Columns 2 and 3 are the duration columns. For them a mouse-started edit is
					// refused now and started again on a later turn of the event queue.
					if (eventObject instanceof MouseEvent && column >= 2) {
						// The two-argument editCellAt passes a null event, so the repeated call
						// skips this branch and goes to super.
						SwingUtilities.invokeLater(() -> editCellAt(row, column));
						return false;
					}
					return super.editCellAt(row, column, eventObject);
				}
			};
			jTableTransitions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableTransitions.getColumnModel().getColumn(1).setCellEditor(new StateTransitionEditor(this.optionModelController));
			// Columns 2 and 3 each get their own editor and renderer instance.
			for (int column = 2; column <= 3; column++) {
				jTableTransitions.getColumnModel().getColumn(column).setCellEditor(new DurationCellEditor(this.optionModelController));
				jTableTransitions.getColumnModel().getColumn(column).setCellRenderer(new DurationCellRenderer(this.optionModelController));
			}
		}
		return jTableTransitions;
	}

	private AbstractTableModel getTableModelTransitions() {
		if (tableModelTransitions == null) {
			tableModelTransitions = new AbstractTableModel() {
				private static final long serialVersionUID = 2911839236366339478L;
				@Override
				public int getRowCount() {
					return getTransitions().size();
				}
				@Override
				public int getColumnCount() {
					return TRANSITION_COLUMN_NAMES.length;
				}
				@Override
				public String getColumnName(int column) {
					return TRANSITION_COLUMN_NAMES[column];
				}
				@Override
				public Object getValueAt(int row, int column) {
					StateTransition stateTransition = getTransitions().get(row);
					switch (column) {
					case 0:
						// Rows exist only when getTransitions found a selected state, so
						// getSelectedState is not null here. Every row shows the same owning state
						// ID.
						return getSelectedState().getStateID();
					case 1:
						return stateTransition.getNextStateID();
					case 2:
						return stateTransition.getMinDuration();
					default:
						return stateTransition.getMaxDuration();
					}
				}
				@Override
				public boolean isCellEditable(int row, int column) {
					// Column 0, the owning state, is read-only.
					return column > 0;
				}
				/**
				 * Sets the next state; the duration editors write the durations themselves.
				 */
				@Override
				public void setValueAt(Object value, int row, int column) {
					if (column == 1) {
						StateTransition stateTransition = getTransitions().get(row);
						stateTransition.setNextStateID((String) value);
						// The notification carries the owning state with the transition, since a
						// StateTransition names only its next state.
						optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TransitionEdited, new StateToStateTransition(getSelectedState(), stateTransition)));
					}
				}
			};
		}
		return tableModelTransitions;
	}

	/**
	 * @return The transitions of the selected state, an empty list if none is selected.
	 */
	private List<StateTransition> getTransitions() {
		State state = this.getSelectedState();
		// No selected state gives a new empty Vector and so an empty transition table.
		return state == null ? new Vector<StateTransition>() : state.getStateTransitions();
	}

	/**
	 * Shows the states of the selected configuration, the selected state and its transitions.
	 */
	public void refreshStates() {
		TechnicalInterfaceConfiguration tic = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
		this.setBorder(BorderFactory.createTitledBorder(tic == null ? "No configuration selected" : "States of configuration '" + tic.getConfigID() + "'"));
		// Adding a state needs a configuration to add to. Remove State is enabled or disabled in
		// showSelectedState.
		this.getJButtonAddState().setEnabled(tic != null);
		// Refilling the table drops its row selection, so showSelectedState must follow to select
		// the row again.
		this.getTableModelStates().fireTableDataChanged();
		this.showSelectedState();
	}

	/**
	 * Selects the row of the state selected in the selection model and shows its transitions.
	 */
	public void showSelectedState() {
		State state = this.getSelectedState();
		// indexOf gives -1 for a null state, and selectRow then clears the table selection.
		MainPanel.selectRow(this.getJTableStates(), this.getStates().indexOf(state));
		this.getJButtonRemoveState().setEnabled(state != null);
		this.refreshTransitions();
	}

	/**
	 * Shows the transitions of the selected state.
	 */
	public void refreshTransitions() {
		this.getJButtonAddTransition().setEnabled(this.getSelectedState() != null);
		this.getTableModelTransitions().fireTableDataChanged();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Read once before the source is checked. Remove State and Add Transition are only enabled
		// when selectedState is not null.
		List<State> states = this.getStates();
		State selectedState = this.getSelectedState();
		if (ae.getSource() == this.getJButtonAddState()) {
			Vector<String> stateIDs = new Vector<String>();
			for (State state : states) {
				stateIDs.add(state.getStateID());
			}
			State state = new State();
			// With states S1 and S2 present the new state is S3; with S1 and S3 present it is S2.
			state.setStateID(MainPanel.createNewID("S", stateIDs));
			// Adds to the configuration's own list. The notification refills the table, and
			// selecting the new state then selects its row.
			states.add(state);
			this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.StateEdited, state));
			this.optionModelController.getSelectionModel().setSelectedState(state);
		} else if (ae.getSource() == this.getJButtonRemoveState()) {
			// Transitions of other states to the removed state stay as they are.
			states.remove(selectedState);
			this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.StateEdited, selectedState));
			// Selection falls back to the first remaining state, or to none when the list is now
			// empty.
			this.optionModelController.getSelectionModel().setSelectedState(states.isEmpty() ? null : states.get(0));
		} else if (ae.getSource() == this.getJButtonAddTransition()) {
			TechnicalInterfaceConfiguration tic = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
			// The controller supplies the allowed next states. With none left the button does
			// nothing.
			Vector<String> nextStateIDs = this.optionModelController.getNewStateTransitionOpportunities(tic, selectedState);
			if (nextStateIDs.isEmpty()) return;
			StateTransition stateTransition = new StateTransition();
			// The first allowed next state is the default. Column 1 of the table can change it.
			stateTransition.setNextStateID(nextStateIDs.get(0));
			selectedState.getStateTransitions().add(stateTransition);
			this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TransitionEdited, new StateToStateTransition(selectedState, stateTransition)));
			// Selecting the new transition lets the transition editors work on it at once.
			this.optionModelController.getSelectionModel().setSelectedStateTransition(stateTransition);
		}
	}

}
