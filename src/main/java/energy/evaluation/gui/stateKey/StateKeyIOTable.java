/*
 * Shows the technical system's Boolean, Integer and Double variables in a seven-column table. A
 * shared renderer displays the cells, and StateKeyIOEditor edits the State ID and State ID
 * Precision columns. The model holds no rows of its own. Every call filters the controller's
 * current system variables again, so refresh only has to fire a data change. Edits are written
 * into the variable objects by the editor, and the model then only signals the changed cell.
 */
package energy.evaluation.gui.stateKey;

import energy.OptionModelController;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionBoolean;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;

import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The table of the state keys: the Boolean, Integer and Double variables of the technical system,
 * of which the user marks those that identify a state in the graph for delta costs (column 5) and
 * their precision (column 6).
 */
public class StateKeyIOTable extends JScrollPane {

	private static final long serialVersionUID = -2302453180468372519L;

	/**
	 * isCellEditable and the editor setup refer to these columns by index 5 and 6, so the order of
	 * the names has to stay.
	 */
	private static final String[] COLUMN_NAMES = { "Variable ID", "Unit", "Type", "Set Point", "Control Range", "State ID", "State ID Precision" };

	private OptionModelController optionModelController;
	private AbstractTableModel tableModel;
	private JTable jTableStateKeys;

	/**
	 * Constructor of the table.
	 * @param optionModelController the controller of the option model
	 */
	public StateKeyIOTable(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
		this.setViewportView(this.getJTableStateKeys());
	}

	/**
	 * @return The Boolean, Integer and Double variables of the technical system.
	 */
	private Vector<SystemVariableDefinition> getSystemVariables() {
		Vector<SystemVariableDefinition> systemVariables = new Vector<SystemVariableDefinition>();
		// Rebuilt on each call from the current technical system. Row indices are therefore only
		// valid while the variable list is unchanged. Variables of other types get no row.
		for (SystemVariableDefinition svd : optionModelController.getTechnicalSystem().getSystemVariables()) {
			if (svd instanceof SystemVariableDefinitionBoolean || svd instanceof SystemVariableDefinitionInteger || svd instanceof SystemVariableDefinitionDouble) {
				systemVariables.add(svd);
			}
		}
		return systemVariables;
	}

	/**
	 * @return The table of the state keys.
	 */
	public JTable getJTableStateKeys() {
		if (jTableStateKeys == null) {
			tableModel = new AbstractTableModel() {
				private static final long serialVersionUID = 3907254040452883409L;
				@Override
				public int getRowCount() {
					return getSystemVariables().size();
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
					// Renderer and editor read the variable of a row from column 0.
					return getSystemVariables().get(row);
				}
				@Override
				public boolean isCellEditable(int row, int column) {
					SystemVariableDefinition svd = getSystemVariables().get(row);
					// Example: a Boolean variable can only have column 5 edited, while an Integer
					// or Double variable allows columns 5 and 6. Columns 0 to 4 are never
					// editable.
					return column == 5 || (column == 6 && svd instanceof SystemVariableDefinitionBoolean == false);
				}
				@Override
				public void setValueAt(Object value, int row, int column) {
					// The editor has already written the value into the variable.
					fireTableCellUpdated(row, column);
				}
			};
			jTableStateKeys = new JTable(tableModel);
			jTableStateKeys.getTableHeader().setReorderingAllowed(false);
			// Registered for Object.class, so it handles every column, because each cell value is
			// the variable itself.
			jTableStateKeys.setDefaultRenderer(Object.class, new StateKeyIORenderer());
			jTableStateKeys.getColumnModel().getColumn(5).setCellEditor(new StateKeyIOEditor());
			jTableStateKeys.getColumnModel().getColumn(6).setCellEditor(new StateKeyIOEditor());
		}
		return jTableStateKeys;
	}

	/**
	 * Shows the current variables of the technical system.
	 */
	public void refresh() {
		// Creates the table and model if needed, so tableModel is never null when the change is
		// fired.
		this.getJTableStateKeys();
		tableModel.fireTableDataChanged();
	}

}
