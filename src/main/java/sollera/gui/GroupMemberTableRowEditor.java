/*
 * Edits cells of the group member table; only the NETWORK_ID column gets an editor component, and
 * any other column returns null. Each keystroke is written directly into the row's group member
 * through a document listener. Cancelling restores the network ID captured when editing began, and
 * stopping sends a GroupMemberUpdated notification so observers see the new value.
 * getCellEditorValue hands back the value the table passed in, not the typed text.
 */
package sollera.gui;

import sollera.GroupColumn;
import sollera.GroupController;
import sollera.GroupNotification;
import sollera.GroupNotification.Reason;
import sollera.GroupTreeNodeObject;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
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
 * This class are the cell editors for the GroupMember-JTable 
 */
public class GroupMemberTableRowEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 5097545563546998571L;

	private GroupController groupController;
	
	/**
	 * Recorded only for NETWORK_ID edits, and used by undo() to restore the member's original
	 * network ID.
	 */
	private Object initialValue;
	private Object editedValue;
	/**
	 * Table column index of the current edit; undo() and the document listener both map it through
	 * GroupColumn to choose what to write.
	 */
	private int editColumn;
	
	private GroupTreeNodeObject gtno;
	
	/**
	 * Instantiates the GroupMemberTableRowEditor
	 * @param groupController
	 */
	public GroupMemberTableRowEditor(GroupController groupController) {
		super();
		this.groupController = groupController;
		
		// The editor registers one listener on itself, so each stop or cancel from the table
		// triggers the matching reaction below.
		this.addCellEditorListener( new CellEditorListener() {
			public void editingStopped(ChangeEvent ce) {
				// --- The tree sizes the member's caption anew ---
				GroupMemberTableRowEditor.this.groupController.setChangedAndNotifyObservers(new GroupNotification(Reason.GroupMemberUpdated, gtno.getGroupMember()));
			}
			// The text field has already written every keystroke into the member, so cancelling
			// has to write the saved original back.
			public void editingCanceled(ChangeEvent ce) {
				undo();
			}
		});
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		this.editedValue = value;
		this.editColumn = column;
		// Column 0 of each row must hold a GroupTreeNodeObject; a different value there makes this
		// cast throw.
		this.gtno = (GroupTreeNodeObject)table.getValueAt(row, 0);
		
		JComponent editComponent = null;
		
		switch (GroupColumn.getGroupColumnByIndex(this.editColumn)) {
		
		case NETWORK_ID:
			String initialString = this.gtno.getGroupMember().getNetworkID();
			this.initialValue = initialString;
			editComponent = this.getJTextField(initialString);
			break;
		
		default:
			break;
		}
		
		return editComponent;
	}

	@Override
	public Object getCellEditorValue() {
		// Returns the value captured at the start of editing, for example the old ID, while the
		// member already holds the typed one.
		return this.editedValue;
	}
	
	/**
	 * Only NETWORK_ID edits are reverted; for any other column nothing is restored.
	 */
	private void undo() {
		switch (GroupColumn.getGroupColumnByIndex(this.editColumn)) {
		case NETWORK_ID:
			this.gtno.getGroupMember().setNetworkID(this.initialValue.toString());
			break;
		default:
			break;
		}
	}
	
	private JTextField getJTextField(String currentValue) {
		
		JTextField textField = new JTextField();
		textField.setOpaque(true);
		
		textField.setText(currentValue);
		textField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		// Insert, remove and attribute changes all go through updateValue, so the member always
		// matches the field's full current text.
		textField.getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent de) {
				updateValue(de);
			}
			public void insertUpdate(DocumentEvent de) {
				updateValue(de);
			}
			public void changedUpdate(DocumentEvent de) {
				updateValue(de);
			}
			private void updateValue(DocumentEvent de) {
				String text = null;
				try {
					// The whole document is read on each event; typing "ab" into an empty field
					// sets "a", then "ab". If the read fails, text stays null and that null is
					// written.
					text = de.getDocument().getText(0, de.getDocument().getLength());
				} catch (BadLocationException ble) {
					ble.printStackTrace();
				}
				
				switch (GroupColumn.getGroupColumnByIndex(editColumn)) {
				case NETWORK_ID:
					gtno.getGroupMember().setNetworkID(text);
					break;
				default:
					break;
				}
			}
		});
		return textField;
	}
	
}
