/*
 * Edits two columns of a table of system variable definitions: column 5 toggles the
 * state-identifier flag and column 6 edits the state ID precision, as an integer or a double
 * depending on the definition's subtype. Each change is written straight into the definition held
 * in column 0 of the edited row, on every click or keystroke. The cell location and the value from
 * before editing are kept for the session, so that a cancel can write that value back into the
 * definition and the table. The editor value is the last number parsed from the text field.
 */
package energy.evaluation.gui.stateKey;

import energy.GlobalInfo;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;
import energy.optionModel.gui.common.KeyAdapter4Numbers;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;
import javax.swing.text.BadLocationException;

/**
 * This class defines the editor of a cell within an JTable that is used to show the state key IO definitions of a model
 */
public class StateKeyIOEditor extends AbstractCellEditor implements TableCellEditor {

	// --------------------------------------------------------
	// --- Class variables of this class ----------------------
	// -------------------------------------------------------- 
	private static final long serialVersionUID = 4808345452295960968L;
	/**
	 * This is the SystemVariableDefinition that is present in the first column of the currently selected table row  
	 */
	private SystemVariableDefinition sysVarDef;
	
	/**
	 * The table, row and column of the cell being edited, overwritten each time editing starts;
	 * the document listener and undo use them to pick the column and restore the cell.
	 */
	private JTable editTable;
	private int editRow;
	private int editColumn;
	/**
	 * Value from before editing. For the precision column it is replaced by the definition's own
	 * precision, boxed as Integer or Double to match the subtype, because undo casts it back to
	 * that type.
	 */
	private Object initialValue;
	/**
	 * Latest value written to the model by the text field.
	 */
	private Object editedValue;
	
	// --------------------------------------------------------
	// --- Constructor of this class --------------------------
	// --------------------------------------------------------
	/**
	 * This is the empty constructor of this class
	 */
	public StateKeyIOEditor() {
		// - - - - create a editing listener, in case the user has pressed escape
		this.addCellEditorListener(new CellEditorListener() {
			// Stopping needs no action, because every edit has already been written into the
			// definition while typing.
			@Override
			public void editingStopped(ChangeEvent e){}
			@Override
			public void editingCanceled(ChangeEvent e) {
				// A cancel, for example pressing escape, restores the value from before editing.
				undo();
			}			
		});
	}
	
	// --------------------------------------------------------
	// --- Methods of this Class  -----------------------------
	// --------------------------------------------------------	
	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		
		// Kept for the document listener and undo, which run after this method has returned.
		this.editTable = table;
		this.editRow = row;
		this.editColumn = column;
		
		this.initialValue = value;
		// Starts equal to the incoming value, so stopping without typing returns the cell
		// unchanged.
		this.editedValue = value;
		
		// Column 0 holds the definition object itself, whichever column is being edited.
		sysVarDef = (SystemVariableDefinition) table.getValueAt(row, 0);

		JComponent editComponent = null;
		switch(column) {
		
		// "State Identifier"
		case 5:
			editComponent = this.getJCheckBox(sysVarDef.isStateIdentifier());			
			break;

		// "State ID precision"
		case 6:
			if (sysVarDef instanceof SystemVariableDefinitionInteger) {
				SystemVariableDefinitionInteger sysVarDefInteger = (SystemVariableDefinitionInteger)sysVarDef;
				editComponent = this.getJTextField(Integer.valueOf(sysVarDefInteger.getStateIdentifierPrecision()).toString());
				// The model's precision, not the cell value, becomes the value to restore on
				// cancel.
				this.initialValue = sysVarDefInteger.getStateIdentifierPrecision();
			} else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
				SystemVariableDefinitionDouble sysVarDefDouble = (SystemVariableDefinitionDouble)sysVarDef;
				editComponent = this.getJTextField(Double.valueOf(sysVarDefDouble.getStateIdentifierPrecision()).toString());
				this.initialValue = sysVarDefDouble.getStateIdentifierPrecision();
			}
			break;
			
		}
		
		// For any column other than 5 and 6, editComponent stays null and null is returned.
		GlobalInfo.setTableCellColors(table, editComponent, isSelected, true, row);
		if (editComponent!=null) {
			// Cleared after the colour call, so the component does not paint its own background.
			editComponent.setOpaque(false);
		}
		return editComponent;
	}
	
	/**
	 * This method returns a new JCheckBox
	 */
	private JCheckBox getJCheckBox(boolean isSelected){
		JCheckBox checkBox = new JCheckBox();
		checkBox.setOpaque(true);
		checkBox.setHorizontalAlignment(JCheckBox.CENTER);
		checkBox.setSelected(isSelected);
		// The listener writes the flag into sysVarDef at once. It uses the definition current when
		// the click happens, which is the row set by the last getTableCellEditorComponent call.
		checkBox.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent ae) {
		    	JCheckBox cb = (JCheckBox) ae.getSource();
		    	sysVarDef.setStateIdentifier(cb.isSelected());
		    }
		});
		return checkBox;
	}
	/**
	 * Returns a new JTextField with the specified text
	 */
	private JTextField getJTextField(String currentValue) {
		JTextField textField = new JTextField();
	    textField.setOpaque(true);
	    textField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	    textField.setText(currentValue);
	    // - - - - Number key listener
	    if (sysVarDef instanceof SystemVariableDefinitionInteger) {
	    	textField.addKeyListener(new KeyAdapter4Numbers(false));
	    } else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
	    	textField.addKeyListener(new KeyAdapter4Numbers(true));
	    }
	    // - - - - - things happening of an updateValue --
	    textField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent de) {
				this.updateValue(de);
			}			
			@Override
			public void insertUpdate(DocumentEvent de) {
				this.updateValue(de);
			}	
			@Override
			public void changedUpdate(DocumentEvent de) {
				this.updateValue(de);
			}			
			private void updateValue(DocumentEvent de) {
				String text=null;
				try {
					text = de.getDocument().getText(0, de.getDocument().getLength());
				} catch (BadLocationException ble) { ble.printStackTrace(); }
				switch(editColumn) {
				
				// "State ID precision"
				case 6:
					if (sysVarDef instanceof SystemVariableDefinitionInteger) {
						// Text that does not parse becomes 0. For example, deleting "12" down to
						// "" makes parseInt return 0, so the precision is set to 0 until a number
						// is typed again.
						Integer intValueCheck = parseInt(text);
						int intValueSave = 0;
						if (intValueCheck!=null) intValueSave = intValueCheck;
						SystemVariableDefinitionInteger sysVarDefInteger = (SystemVariableDefinitionInteger)sysVarDef;
						sysVarDefInteger.setStateIdentifierPrecision(intValueSave);
						editedValue = intValueSave;
					} else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
						Double dblValueCheck = parseDouble(text);
						double dblValueSave = 0.0;
						if (dblValueCheck!=null) dblValueSave = dblValueCheck;
						SystemVariableDefinitionDouble sysVarDefDouble = (SystemVariableDefinitionDouble)sysVarDef;
						sysVarDefDouble.setStateIdentifierPrecision(dblValueSave);
						editedValue = dblValueSave;
					}
					break;
				}
			}
		});
	    
	    return textField;
	}
	
	/**
	 * This method parses a String for an integer number
	 */
	private Integer parseInt(String text) {
		// Returns 0 on any parse failure, including null or empty text, so the result is never
		// null.
		Integer value = 0;
		try {
			value = Integer.parseInt(text);
		} catch (Exception e) {}
		return value;
	}
	/**
	 * This method parses a String for a double number
	 */
	private Double parseDouble(String text) {
		Double value = 0.0;
		try {
			value = Double.parseDouble(text);
		} catch (Exception e) {}
		return value;
	}
	/**
	 * This method supports undo of editings
	 */
	private void undo() {
		// Only the precision column is restored. The cast matches the boxed type stored in
		// initialValue for the same subtype.
		switch(editColumn) {
		
		// "State ID precision"
		case 6:
			if (sysVarDef instanceof SystemVariableDefinitionInteger) {
				SystemVariableDefinitionInteger sysVarDefInteger = (SystemVariableDefinitionInteger)sysVarDef;
				sysVarDefInteger.setStateIdentifierPrecision((Integer)initialValue);
			} else if (sysVarDef instanceof SystemVariableDefinitionDouble) {
				SystemVariableDefinitionDouble sysVarDefDouble = (SystemVariableDefinitionDouble)sysVarDef;
				sysVarDefDouble.setStateIdentifierPrecision((Double)initialValue);
			}
			// Writes the original value back into the table model as well as into the definition.
			this.editTable.setValueAt(this.initialValue, this.editRow, this.editColumn);
			break;
		}
	}
	
	// --------------------------------------------------------
	// --- Methods of CellEditor ------------------------------
	// --------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see javax.swing.AbstractCellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {
		// Returns the last parsed precision, or the value passed in when editing began if nothing
		// was typed.
		return this.editedValue;
	}
	
}
