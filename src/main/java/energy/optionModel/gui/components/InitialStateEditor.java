/*
 * Edits a table cell by offering, in a wide combo box, the sorted state IDs of the technical
 * interface configuration named in column 0 of the edited row. The combo box and its model are
 * created once and refilled on every edit. Picking an entry fires the action listener, which stops
 * editing, and the selected ID becomes the cell value.
 */
package energy.optionModel.gui.components;

import energy.OptionModelController;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.gui.common.JComboBoxWide;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 
 * Zelleneditor für Anfangszustand (initial state)
 */
public class InitialStateEditor extends AbstractCellEditor implements TableCellEditor {

	
	private static final long serialVersionUID = -3673760415410038515L;

	private OptionModelController optionModelController;
	
	/**
	 * ComboBox, die als Kontrolle um den Inhalt zu editieren benutzt wird
	 */
	private JComboBoxWide<String> comboBox = null;
	private DefaultComboBoxModel<String> comboBoxModel = null; 
	
	/**
	 * 
	 * Konstruktor
	 * @param optionModelController
	 */
	public InitialStateEditor(OptionModelController optionModelController) {
		super();
		
		this.optionModelController = optionModelController;
	}
	
	
	@Override
	public Component getTableCellEditorComponent(JTable table,
			Object value, 
			boolean isSelected, 
			int row,
			int column) {

		//get tic of this row
		String configID = (String)table.getValueAt(row, 0);
		// Column 0 of the row must hold the configuration ID as a String, or the cast above throws
		// ClassCastException.
		TechnicalInterfaceConfiguration tic = this.optionModelController.getTechnicalInterfaceConfiguration(configID);
		
		// Cleared first so that entries from the previously edited row never remain; an unknown
		// configuration ID leaves the list empty.
		getComboBoxModel().removeAllElements();
		if(tic != null) {
			// sort the state IDs first
			Vector<String> stateIDs = new Vector<String>();
			for(int i = 0; i < tic.getSystemStates().size(); i++) {
				stateIDs.add(tic.getSystemStates().get(i).getStateID());
			}
			// Uses natural String order, so for example "S10" sorts before "S2".
			Collections.sort(stateIDs);
			
			for(String stateID : stateIDs) {
				getComboBoxModel().addElement(stateID);
			}
		}
		getComboBox().setSelectedItem(value);
		return getComboBox();
	}

	@Override
	public Object getCellEditorValue() {
		// Returns the combo box selection, which can be null when the configuration has no states.
		return getComboBox().getSelectedItem();
	}
	
	private JComboBoxWide<String> getComboBox() {
		if(comboBox == null) {
			comboBox = new JComboBoxWide<>(getComboBoxModel());
			comboBox.setBorder(BorderFactory.createEmptyBorder());
			// Ends editing as soon as the combo box fires an action, so a single pick commits the
			// value without an extra click or Enter.
			comboBox.addActionListener(new ActionListener() {
			    public void actionPerformed(ActionEvent e)  {
			    	InitialStateEditor.this.stopCellEditing();
			    }
			});
		}
		return comboBox;
	}
	private DefaultComboBoxModel<String> getComboBoxModel() {
		if(comboBoxModel == null) {
			comboBoxModel = new DefaultComboBoxModel<String>();
		}
		return comboBoxModel;
	}
}
