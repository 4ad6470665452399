/*
 * Displays a state's list of fixed variables in a two-column table of variable ID and value. It
 * lets the user edit the values of variables that the option model marks as set points. setIOList
 * swaps the list that the inner table model reads from and tells the table to reload. An edit
 * parses the typed text by the variable's type and writes it straight into that variable object,
 * so the caller's list sees the change.
 */
package energy.evaluation.gui;

import energy.OptionModelController;
import energy.optionModel.FixedBoolean;
import energy.optionModel.FixedDouble;
import energy.optionModel.FixedInteger;
import energy.optionModel.FixedVariable;
import energy.optionModel.SystemVariableDefinition;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Shows the IO list of a technical system state in a table. The values of set points can be
 * edited; an edit is written into the variable of the state's list.
 */
public class EvaluationIOListPanel extends JPanel {

	private static final long serialVersionUID = -1290741326403551062L;

	private static final String[] COLUMN_NAMES = { "Variable", "Value" };

	private OptionModelController optionModelController;
	/**
	 * Held by reference, not copied; it starts empty so the table has zero rows before setIOList
	 * is called.
	 */
	private List<FixedVariable> ioList = new ArrayList<FixedVariable>();
	private IOListTableModel tableModel;
	private JTable jTableIOList;

	/**
	 * Constructor of the panel.
	 * @param optionModelController the controller of the option model, may be null
	 * @param technicalSystemStatePanel the panel that shows the state
	 */
	public EvaluationIOListPanel(OptionModelController optionModelController, TechnicalSystemStatePanel technicalSystemStatePanel) {
		this.optionModelController = optionModelController;
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createTitledBorder("I/O List"));
		this.add(new JScrollPane(getJTableIOList()), BorderLayout.CENTER);
	}

	/**
	 * @return The table of the IO list.
	 */
	public JTable getJTableIOList() {
		if (jTableIOList == null) {
			// The model is an inner class that reads ioList and optionModelController of this
			// panel. It must exist before setIOList fires events on it, and the constructor
			// creates it here.
			tableModel = new IOListTableModel();
			jTableIOList = new JTable(tableModel);
		}
		return jTableIOList;
	}

	/**
	 * Shows the given IO list; null shows an empty table.
	 * @param ioList the IO list of a state
	 */
	public void setIOList(List<FixedVariable> ioList) {
		this.ioList = ioList == null ? new ArrayList<FixedVariable>() : ioList;
		// Without this event the table would keep its old row count and could read rows past the
		// end of a shorter list.
		tableModel.fireTableDataChanged();
	}

	/**
	 * The table model on the IO list.
	 */
	private class IOListTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 4019263528410734812L;

		@Override
		public int getRowCount() {
			return ioList.size();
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
			FixedVariable fixedVariable = ioList.get(row);
			if (column == 0) return fixedVariable.getVariableID();
			// Any column other than 0 shows the value, as read by the controller's static helper.
			return OptionModelController.getFixedVariableValue(fixedVariable);
		}
		@Override
		public boolean isCellEditable(int row, int column) {
			if (column == 0 || optionModelController == null) return false;
			// A cell is editable only with a controller, only in the value column, and only if the
			// variable ID has a set-point definition among the technical system's variables; an
			// unknown ID stays read-only.
			SystemVariableDefinition svd = optionModelController.getSystemVariableDefinition(optionModelController.getTechnicalSystem().getSystemVariables(), ioList.get(row).getVariableID());
			return svd != null && svd.isSetPoint();
		}
		@Override
		public void setValueAt(Object value, int row, int column) {
			FixedVariable fixedVariable = ioList.get(row);
			try {
				String text = value.toString().trim();
				// Booleans never fail: any text other than true, in any case, becomes false.
				// Integers must be whole numbers, so "2.5" throws and the old value stays, while "
				// 42 " is trimmed and stored as 42.
				if (fixedVariable instanceof FixedBoolean) {
					((FixedBoolean) fixedVariable).setValue(Boolean.parseBoolean(text));
				} else if (fixedVariable instanceof FixedInteger) {
					((FixedInteger) fixedVariable).setValue(Integer.parseInt(text));
				} else if (fixedVariable instanceof FixedDouble) {
					((FixedDouble) fixedVariable).setValue(Double.parseDouble(text));
				}
				// Reached only when no number failed to parse; other variable types keep their
				// value but still get this refresh.
				this.fireTableCellUpdated(row, column);
			} catch (NumberFormatException nfe) {
				// An invalid number keeps the old value.
			}
		}
	}

}
