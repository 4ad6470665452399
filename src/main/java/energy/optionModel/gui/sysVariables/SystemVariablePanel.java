/*
 * Keeps a private copy of the variable definitions and shows it through an inner table model.
 * Column 0 of that model returns the definition object itself, which the editor reads. getValueAt
 * and setValueAt map each column to a definition property. They use the static helpers because
 * unit, control range and precision exist only on integer and double definitions. Changing the
 * type replaces the row's definition with a fresh one. The buttons add rows, remove rows and close
 * the window; hasContentErrors checks the IDs, and callers read the result with
 * getSystemVariableDefinitions.
 */
package energy.optionModel.gui.sysVariables;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.ControlRange;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionBoolean;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;
import energy.optionModel.SystemVariableDefinitionOntology;
import energy.optionModel.SystemVariableDefinitionStaticModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the I/O variable definitions of a technical system in a table: one row per definition,
 * column 0 holds the definition itself, as {@link SystemVariableDefinitionRenderer} reads it.
 * Definitions can be added and removed; {@link SystemVariableDefinitionEditor} edits the cells.
 */
public class SystemVariablePanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -4700420823373564383L;

	/**
	 * The types of system variables, one for each subtype of SystemVariableDefinition.
	 */
	public enum SystemVariableType {
		Boolean,
		Integer,
		Double,
		Ontology,
		Static
	}

	/**
	 * The indices of this array are the column numbers used by getValueAt, isCellEditable,
	 * setValueAt and the editor's switch; inserting a name shifts every later column.
	 */
	private static final String[] COLUMN_NAMES = { "Variable ID", "Unit", "Set Point", "Set Point for User", "Control Range", "Type", "Class",
			"Class Name", "Data", "Value", "Minimum", "Maximum", "Precision", "State Identifier" };

	private OptionModelController optionModelController;
	/**
	 * Always a Vector owned by this panel, never the list passed in; the table's rows are its
	 * indices.
	 */
	private List<SystemVariableDefinition> systemVariableDefinitions;

	private JToolBar jToolBar;
	private JButton jButtonAdd;
	private JButton jButtonRemove;
	private JButton jButtonOK;
	private SystemVariableTableModel tableModel;
	private JTable jTableSystemVariables;

	/**
	 * Creates the panel for the given definitions.
	 * @param optionModelController the controller of the option model
	 * @param systemVariableDefinitions the definitions to edit, may be null
	 */
	public SystemVariablePanel(OptionModelController optionModelController, List<SystemVariableDefinition> systemVariableDefinitions) {
		this.optionModelController = optionModelController;
		this.setSystemVariableDefinitions(systemVariableDefinitions);

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(this.getJButtonOK());

		this.setLayout(new BorderLayout());
		this.add(this.getJToolBar(), BorderLayout.NORTH);
		this.add(new JScrollPane(this.getJTableSystemVariables()), BorderLayout.CENTER);
		this.add(jPanelButtons, BorderLayout.SOUTH);
	}

	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(this.getJButtonAdd());
			jToolBar.add(this.getJButtonRemove());
		}
		return jToolBar;
	}
	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			jButtonAdd = new JButton("Add", GlobalInfo.getImageIcon("ListPlus.png"));
			jButtonAdd.setToolTipText("Add a variable");
			jButtonAdd.addActionListener(this);
		}
		return jButtonAdd;
	}
	private JButton getJButtonRemove() {
		if (jButtonRemove == null) {
			jButtonRemove = new JButton("Remove", GlobalInfo.getImageIcon("ListMinus.png"));
			jButtonRemove.setToolTipText("Remove the selected variables");
			jButtonRemove.addActionListener(this);
		}
		return jButtonRemove;
	}
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton("OK");
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	private SystemVariableTableModel getTableModel() {
		if (tableModel == null) {
			tableModel = new SystemVariableTableModel();
		}
		return tableModel;
	}

	private JTable getJTableSystemVariables() {
		if (jTableSystemVariables == null) {
			jTableSystemVariables = new JTable(this.getTableModel());
			jTableSystemVariables.setRowHeight(24);
			jTableSystemVariables.getTableHeader().setReorderingAllowed(false);
			jTableSystemVariables.setDefaultRenderer(Object.class, new SystemVariableDefinitionRenderer());
			// AbstractTableModel reports Object.class for every column, so this one editor serves
			// all columns, including the flag and type columns.
			jTableSystemVariables.setDefaultEditor(Object.class, new SystemVariableDefinitionEditor(this.optionModelController));
			jTableSystemVariables.getColumnModel().getColumn(0).setPreferredWidth(150);
			jTableSystemVariables.getColumnModel().getColumn(5).setPreferredWidth(100);
			jTableSystemVariables.getColumnModel().getColumn(6).setPreferredWidth(100);
		}
		return jTableSystemVariables;
	}

	/**
	 * Ends a running cell edit and keeps its value.
	 */
	public void stopCellEditing() {
		if (this.getJTableSystemVariables().isEditing()) {
			// Writes the pending value into the model before the list is read or changed.
			this.getJTableSystemVariables().getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Checks the variable IDs: each must be set and used once. If not, a message tells the user.
	 * @return true if there are errors
	 */
	public boolean hasContentErrors() {
		String message = null;
		Set<String> variableIDs = new HashSet<String>();
		// Stops at the first problem, shows one message and returns true; an empty list passes.
		// Example: IDs A, B, A report 'A' at the third row. A null ID counts the same as an empty
		// one.
		for (SystemVariableDefinition svd : this.systemVariableDefinitions) {
			String variableID = svd.getVariableID();
			if (variableID == null || variableID.isEmpty()) {
				message = "Each variable needs an ID.";
			} else if (variableIDs.add(variableID) == false) {
				message = "The variable ID '" + variableID + "' is used more than once.";
			}
			if (message != null) {
				JOptionPane.showMessageDialog(this, message, "Errors in the I/O definitions", JOptionPane.WARNING_MESSAGE);
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the given definitions; the list itself is not changed by the panel.
	 * @param newSystemVariableDefinitions the definitions, may be null
	 */
	public void setSystemVariableDefinitions(List<SystemVariableDefinition> newSystemVariableDefinitions) {
		// Copying into a new Vector keeps adds, removals and type changes away from the caller's
		// list. The definition objects themselves are shared and are edited in place.
		this.systemVariableDefinitions = new Vector<SystemVariableDefinition>();
		if (newSystemVariableDefinitions != null) {
			this.systemVariableDefinitions.addAll(newSystemVariableDefinitions);
		}
		// Tells the table that every row may have changed.
		this.getTableModel().fireTableDataChanged();
	}
	/**
	 * @return the edited definitions, in the order of the table
	 */
	public List<SystemVariableDefinition> getSystemVariableDefinitions() {
		// Returns the internal list itself, so later edits in the table also show in it.
		return this.systemVariableDefinitions;
	}

	/**
	 * Adds a variable, removes the selected ones or closes the window on OK (the window decides
	 * whether it closes).
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Ending the edit first commits a typed value before rows move or the window closes.
		this.stopCellEditing();
		if (ae.getSource() == this.getJButtonAdd()) {
			SystemVariableDefinition svd = new SystemVariableDefinitionBoolean();
			// The number is the new row count: with three rows, the new ID is Variable4.
			svd.setVariableID("Variable" + (this.systemVariableDefinitions.size() + 1));
			this.systemVariableDefinitions.add(svd);
			int row = this.systemVariableDefinitions.size() - 1;
			this.getTableModel().fireTableRowsInserted(row, row);
			// The insert event comes first, so the table already knows the new row when it is
			// selected.
			this.getJTableSystemVariables().setRowSelectionInterval(row, row);
		} else if (ae.getSource() == this.getJButtonRemove()) {
			int[] rows = this.getJTableSystemVariables().getSelectedRows();
			// getSelectedRows is in ascending order, so removing from the highest index down keeps
			// the lower indices valid. Example: with rows 1 and 3 selected, removing 1 first would
			// shift row 3 to index 2.
			for (int i = rows.length - 1; i >= 0; i--) {
				this.systemVariableDefinitions.remove(rows[i]);
			}
			this.getTableModel().fireTableDataChanged();
		} else if (ae.getSource() == this.getJButtonOK()) {
			// A WINDOW_CLOSING event runs the window's own close handling, the same as its close
			// box.
			Window window = SwingUtilities.getWindowAncestor(this);
			window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * @return the type of the definition
	 */
	private static SystemVariableType getSystemVariableType(SystemVariableDefinition svd) {
		// Checks the concrete subtypes in turn; any other definition, Boolean included, maps to
		// Boolean.
		if (svd instanceof SystemVariableDefinitionInteger) return SystemVariableType.Integer;
		if (svd instanceof SystemVariableDefinitionDouble) return SystemVariableType.Double;
		if (svd instanceof SystemVariableDefinitionOntology) return SystemVariableType.Ontology;
		if (svd instanceof SystemVariableDefinitionStaticModel) return SystemVariableType.Static;
		return SystemVariableType.Boolean;
	}

	/**
	 * @return a new definition of the given type
	 */
	private static SystemVariableDefinition createSystemVariableDefinition(SystemVariableType type) {
		switch (type) {
		case Integer:
			return new SystemVariableDefinitionInteger();
		case Double:
			return new SystemVariableDefinitionDouble();
		case Ontology:
			return new SystemVariableDefinitionOntology();
		case Static:
			return new SystemVariableDefinitionStaticModel();
		default:
			return new SystemVariableDefinitionBoolean();
		}
	}

	/**
	 * Only integer and double definitions have a unit and a control range; for other types the
	 * getters return null and the setters do nothing.
	 */
	private static String getUnit(SystemVariableDefinition svd) {
		if (svd instanceof SystemVariableDefinitionInteger) return ((SystemVariableDefinitionInteger) svd).getUnit();
		if (svd instanceof SystemVariableDefinitionDouble) return ((SystemVariableDefinitionDouble) svd).getUnit();
		return null;
	}
	private static void setUnit(SystemVariableDefinition svd, String unit) {
		if (svd instanceof SystemVariableDefinitionInteger) ((SystemVariableDefinitionInteger) svd).setUnit(unit);
		if (svd instanceof SystemVariableDefinitionDouble) ((SystemVariableDefinitionDouble) svd).setUnit(unit);
	}

	private static ControlRange getControlRange(SystemVariableDefinition svd) {
		if (svd instanceof SystemVariableDefinitionInteger) return ((SystemVariableDefinitionInteger) svd).getControlRange();
		if (svd instanceof SystemVariableDefinitionDouble) return ((SystemVariableDefinitionDouble) svd).getControlRange();
		return null;
	}
	private static void setControlRange(SystemVariableDefinition svd, ControlRange controlRange) {
		if (svd instanceof SystemVariableDefinitionInteger) ((SystemVariableDefinitionInteger) svd).setControlRange(controlRange);
		if (svd instanceof SystemVariableDefinitionDouble) ((SystemVariableDefinitionDouble) svd).setControlRange(controlRange);
	}

	/**
	 * Decides whether the unit, control range and precision cells may be edited.
	 */
	private static boolean isNumeric(SystemVariableDefinition svd) {
		return svd instanceof SystemVariableDefinitionInteger || svd instanceof SystemVariableDefinitionDouble;
	}

	/**
	 * The table model on the list of definitions; see the column names for the layout.
	 */
	private class SystemVariableTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 2738400118402683716L;

		/**
		 * The model always reads the panel's current field, so setSystemVariableDefinitions can
		 * swap the list and only needs to fire the data-changed event.
		 */
		@Override
		public int getRowCount() {
			return systemVariableDefinitions.size();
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
			// The control range is looked up once, because columns 4, 10 and 11 all depend on it.
			SystemVariableDefinition svd = systemVariableDefinitions.get(row);
			ControlRange controlRange = getControlRange(svd);
			switch (column) {
			case 0:
				return svd;
			case 1:
				return Objects.toString(getUnit(svd), "");
			case 2:
				return svd.isSetPoint();
			case 3:
				return svd.isSetPointForUser();
			case 4:
				// Column 4 is a flag that is true whenever the definition has a control range.
				return controlRange != null;
			case 5:
				return getSystemVariableType(svd);
			case 6:
			// Columns 6 and 7 give the same class name; 6 is edited with the editor's button, and
			// 7 only displays it.
			case 7:
				if (svd instanceof SystemVariableDefinitionOntology) return Objects.toString(((SystemVariableDefinitionOntology) svd).getConceptClass(), "");
				if (svd instanceof SystemVariableDefinitionStaticModel) return Objects.toString(((SystemVariableDefinitionStaticModel) svd).getStaticModelClass(), "");
				return "";
			case 8:
				// Reports only whether static data exists, never the data itself.
				if (svd instanceof SystemVariableDefinitionStaticModel && ((SystemVariableDefinitionStaticModel) svd).getStaticDataModel() != null) return "stored";
				return "";
			case 10:
				// Without a range, these cells return an empty string and isCellEditable keeps
				// them closed.
				return controlRange == null ? "" : controlRange.getMinimum();
			case 11:
				return controlRange == null ? "" : controlRange.getMaximum();
			case 12:
				if (svd instanceof SystemVariableDefinitionInteger) return ((SystemVariableDefinitionInteger) svd).getStateIdentifierPrecision();
				if (svd instanceof SystemVariableDefinitionDouble) return ((SystemVariableDefinitionDouble) svd).getStateIdentifierPrecision();
				return "";
			case 13:
				return svd.isStateIdentifier();
			default:
				// Column 9 also gets an empty string here; its new value comes from the static
				// model dialog.
				return "";
			}
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			SystemVariableDefinition svd = systemVariableDefinitions.get(row);
			switch (column) {
			case 0:
			case 2:
			case 3:
			case 5:
			case 13:
				return true;
			case 1:
			case 4:
			// Columns 7 and 8 fall to the default case below and are never editable.
			case 12:
				return isNumeric(svd);
			case 6:
				return svd instanceof SystemVariableDefinitionOntology || svd instanceof SystemVariableDefinitionStaticModel;
			case 9:
				return svd instanceof SystemVariableDefinitionStaticModel;
			case 10:
			case 11:
				return getControlRange(svd) != null;
			default:
				return false;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column) {
			SystemVariableDefinition svd = systemVariableDefinitions.get(row);
			try {
				switch (column) {
				case 0:
					// Trimming keeps surrounding blanks from making two IDs look different to
					// hasContentErrors.
					svd.setVariableID(value.toString().trim());
					break;
				case 1:
					setUnit(svd, value.toString());
					break;
				case 2:
					svd.setSetPoint((Boolean) value);
					break;
				case 3:
					svd.setSetPointForUser((Boolean) value);
					break;
				case 4:
					// Checking the box creates a new ControlRange; unchecking it drops the range
					// together with its minimum and maximum.
					setControlRange(svd, (Boolean) value ? new ControlRange() : null);
					break;
				case 5:
					// Enum constants compare by identity; choosing the current type leaves the
					// definition untouched.
					if (value != getSystemVariableType(svd)) {
						// The replacement carries over only the ID; the set point flags, unit,
						// range and class settings of the old definition are lost.
						SystemVariableDefinition svdNew = createSystemVariableDefinition((SystemVariableType) value);
						svdNew.setVariableID(svd.getVariableID());
						// Replacing the list entry changes what column 0 returns, so the editor
						// sees the new type from now on.
						systemVariableDefinitions.set(row, svdNew);
					}
					break;
				case 6:
					if (svd instanceof SystemVariableDefinitionOntology) {
						((SystemVariableDefinitionOntology) svd).setConceptClass(value.toString());
					} else {
						SystemVariableDefinitionStaticModel svdStatic = (SystemVariableDefinitionStaticModel) svd;
						// value is the newly chosen class name; comparing it with the current one
						// decides whether the stored data is kept.
						if (value.equals(svdStatic.getStaticModelClass()) == false) {
							// The stored data belongs to the former class.
							svdStatic.setStaticDataModel(null);
						}
						svdStatic.setStaticModelClass(value.toString());
					}
					break;
				case 9:
					((SystemVariableDefinitionStaticModel) svd).setStaticDataModel((String) value);
					break;
				case 10:
					getControlRange(svd).setMinimum(Double.parseDouble(value.toString()));
					break;
				case 11:
					getControlRange(svd).setMaximum(Double.parseDouble(value.toString()));
					break;
				case 12:
					// Integer.parseInt rejects a text such as "0.5", so an integer precision needs
					// a whole number.
					if (svd instanceof SystemVariableDefinitionInteger) {
						((SystemVariableDefinitionInteger) svd).setStateIdentifierPrecision(Integer.parseInt(value.toString()));
					} else {
						((SystemVariableDefinitionDouble) svd).setStateIdentifierPrecision(Double.parseDouble(value.toString()));
					}
					break;
				case 13:
					svd.setStateIdentifier((Boolean) value);
					break;
				}
			} catch (NumberFormatException nfe) {
				// An invalid number keeps the old value.
			}
			// Fired even when a number was rejected, so the row shows the model's current values,
			// including cells that depend on the edited one, such as Minimum after Control Range
			// is checked.
			this.fireTableRowsUpdated(row, row);
		}
	}

}
