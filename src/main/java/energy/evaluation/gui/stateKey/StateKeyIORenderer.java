package energy.evaluation.gui.stateKey;

import energy.GlobalInfo;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionBoolean;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is used to render the content of the cells of an JTable
 * which is used to show the state key values of a state key type evaluation. 
 */
public class StateKeyIORenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -4953036336142979810L;

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Every column is rendered from the definition in column 0 of the row, not from value.
		SystemVariableDefinition sysVarDef = (SystemVariableDefinition) table.getValueAt(row, 0);
		
		JComponent displayComponent = null;
		switch(column) {
		
		// "Variable ID"
		case 0:
			displayComponent = getJLabel(sysVarDef.getVariableID());
			break;
			
		// "Unit"	
		case 1:
			// Only integer and double definitions carry a unit; any other type shows " - ".
			if (sysVarDef instanceof SystemVariableDefinitionInteger) {
				displayComponent = getJLabel(((SystemVariableDefinitionInteger)sysVarDef).getUnit());
			} else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
				displayComponent = getJLabel(((SystemVariableDefinitionDouble)sysVarDef).getUnit());
			} else {
				// - - this cell should not be empty - - -
				displayComponent = getJLabel(" - ");
			}
			break;
			
		// "Type"
		case 2:
			displayComponent = getJLabelType(sysVarDef);
			break;
		
		// "set Point" (also known as set variable)
		case 3:
			displayComponent = this.getJCheckBox(sysVarDef.isSetPoint());
			break;
			
		// "Control Range"	
		case 4:
			if (sysVarDef instanceof SystemVariableDefinitionInteger) {
				// Ticked when a control range is defined, that is, when it is not null.
				displayComponent = this.getJCheckBox(((SystemVariableDefinitionInteger)sysVarDef).getControlRange()!=null);
			} else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
				displayComponent = this.getJCheckBox(((SystemVariableDefinitionDouble)sysVarDef).getControlRange()!=null);
			} else {
				// - - this cell should not be empty - - -
				displayComponent = this.getJCheckBox(false);
			}
			break;
			
		// "State ID"
		case 5:
			displayComponent = this.getJCheckBox(sysVarDef.isStateIdentifier());
			break;
		
		// "State ID Precision"	
		case 6:
			// Integer precision prints plainly, for example "3".
			if (sysVarDef instanceof SystemVariableDefinitionInteger) {
				displayComponent = this.getJLabel(Integer.valueOf(((SystemVariableDefinitionInteger)sysVarDef).getStateIdentifierPrecision()).toString());
			} else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
				// Double.toString switches to exponent form below 0.001: 0.5 shows as "0.5" but
				// 0.0001 as "1.0E-4".
				displayComponent = this.getJLabel(Double.valueOf(((SystemVariableDefinitionDouble)sysVarDef).getStateIdentifierPrecision()).toString());
			} else {
				// - - this cell should not be empty - - -
				displayComponent = this.getJLabel(" - ");
			}
			break;
			
		}

		// ---------------------------------------
		// --- Error handling --------------------
		// ---------------------------------------
		if (displayComponent==null) {
			// Columns not handled above fall back to the plain text of value, or to an empty label
			// when it is null.
			if (value==null) {
				displayComponent = new JLabel(); 
			} else {
				displayComponent = new JLabel(value.toString());
			}
		}
		GlobalInfo.setTableCellColors(table, displayComponent, isSelected, hasFocus, row);
		return displayComponent;
	}
	
	/**
	 * This method returns a new JLabel with the specified text
	 */
	private JComponent getJLabel(String jLabelText) {
		JLabel display = new JLabel(jLabelText); 
		// Opaque so that the background colours from GlobalInfo.setTableCellColors are painted.
		display.setOpaque(true);
		return display;
	}
	/**
	 * This method returns a new JCheckBox
	 */
	private JCheckBox getJCheckBox(boolean isSelected){
		JCheckBox checkBox = new JCheckBox();
		checkBox.setOpaque(true);
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		checkBox.setSelected(isSelected);
		return checkBox;
	}
	/**
	 * This method returns a new JLabel that contains the type of the current SystemVariableDefinition
	 */
	private JComponent getJLabelType(SystemVariableDefinition sysVarDef) {
		JLabel display = null;
		if (sysVarDef instanceof SystemVariableDefinitionBoolean) {
			display = new JLabel("Boolean");
		} else if (sysVarDef instanceof SystemVariableDefinitionInteger) {
			display = new JLabel("Integer");
		} else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
			display = new JLabel("Double");
		}
		display.setOpaque(true);
		return display;
	}
	
}
