/*
 * Edits a state-transition table cell through a combo box of state IDs. Each time editing starts,
 * it asks the controller for the transitions still open for the selected technical interface
 * configuration and state, adds the cell's current value, sorts the list and refills one shared
 * model, preselecting the current value. Choosing an entry stops editing, and getCellEditorValue
 * hands the selected string back to the table.
 */
package energy.optionModel.gui.components;

import energy.OptionModelController;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.gui.common.JComboBoxWide;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class StateTransitionEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = -3673760415410038515L;

	private OptionModelController optionModelController;

	private JComboBoxWide<String> comboBox = null;
	private DefaultComboBoxModel<String> comboBoxModel = null;

	public StateTransitionEditor(OptionModelController optionModelController) {
		super();
		this.optionModelController = optionModelController;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		TechnicalInterfaceConfiguration tic = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
		State state = this.optionModelController.getSelectionModel().getSelectedState();
		Vector<String> nextStateOpportunities = optionModelController.getNewStateTransitionOpportunities(tic, state);
		//In der ComboBox die Übergänge eintragen
		nextStateOpportunities.add((String)value);
		Collections.sort(nextStateOpportunities);
		// Combo box and model are shared across all cells, so the previous cell's entries are
		// cleared first.
		this.getComboBoxModel().removeAllElements();
		for (String stateID : nextStateOpportunities) {
			this.getComboBoxModel().addElement(stateID);
		}
		this.getComboBox().setSelectedItem(value);
		return this.getComboBox();
	}

	/**
	 * The table writes this string back to the cell once stopCellEditing succeeds.
	 */
	public Object getCellEditorValue() {
		return this.getComboBox().getSelectedItem();
	}

	private JComboBoxWide<String> getComboBox() {
		if (this.comboBox == null) {
			this.comboBox = new JComboBoxWide<String>(getComboBoxModel());
			//Enter ausreichend um in den nächsten Tabelleneintrag zu wechseln
			this.comboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					stopCellEditing();
				}
			});
		}
		return comboBox;
	}

	private DefaultComboBoxModel<String> getComboBoxModel() {
		if (this.comboBoxModel == null) {
			this.comboBoxModel = new DefaultComboBoxModel<String>();
		}
		return comboBoxModel;
	}

}
