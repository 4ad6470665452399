/*
 * Edits one cell of the variable table at a time. getTableCellEditorComponent records the table,
 * the column, the value and the row's definition, then builds a fresh component for that column.
 * Text fields, check boxes and the type combo box end the edit through actionPerformed, and
 * getCellEditorValue reads the component's state. Buttons open a dialog instead; stopOrCancel
 * keeps its result in editedValue, and getCellEditorValue returns that because a button has no
 * value of its own. The table then writes the returned value through its model's setValueAt.
 */
package energy.optionModel.gui.sysVariables;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.classSelection.ClassSelectionDialog;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionOntology;
import energy.optionModel.SystemVariableDefinitionStaticModel;
import energy.optionModel.gui.common.KeyAdapter4Numbers;
import energy.optionModel.gui.sysVariables.SystemVariablePanel.SystemVariableType;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * The cell editor of the I/O variable definition table of {@link SystemVariablePanel}: text
 * fields for the ID, the unit and the numbers, check boxes for the flags, a combo box for the
 * type, and buttons that choose the concept or static model class and edit the static model.
 */
public class SystemVariableDefinitionEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 6418224418187806436L;

	/**
	 * Used to find the owner frame for dialogs and passed to the constructor of each static model
	 * that is created.
	 */
	private OptionModelController optionModelController;

	private JTable editTable;
	private SystemVariableDefinition sysVarDef;
	private int editColumn;
	private JComponent editComponent;
	/**
	 * Starts as the cell value and is replaced by a dialog result; it is only read back for button
	 * columns.
	 */
	private Object editedValue;

	/**
	 * Creates the editor.
	 * @param optionModelController the controller that static models are created with
	 */
	public SystemVariableDefinitionEditor(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}

	/**
	 * @return a new combo box model with all variable types
	 */
	public static DefaultComboBoxModel<SystemVariableType> getComboBoxModelVariableType() {
		return new DefaultComboBoxModel<SystemVariableType>(SystemVariableType.values());
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		this.editTable = table;
		this.editColumn = column;
		this.editedValue = value;
		// Column 0 of the table model holds the definition object itself, so the row's definition
		// is read from there whichever column is being edited.
		this.sysVarDef = (SystemVariableDefinition) table.getValueAt(row, 0);

		switch (column) {
		case 0:
			// The cell value of column 0 is the definition object, so the text field starts with
			// its ID instead of value.toString().
			this.editComponent = this.getJTextField(this.sysVarDef.getVariableID());
			break;
		case 1:
			this.editComponent = this.getJTextField(value.toString());
			break;
		case 2:
		case 3:
		case 4:
		case 13:
			JCheckBox checkBox = new JCheckBox();
			checkBox.setHorizontalAlignment(JLabel.CENTER);
			checkBox.setSelected((Boolean) value);
			checkBox.addActionListener(this);
			this.editComponent = checkBox;
			break;
		case 5:
			JComboBox<SystemVariableType> combo = new JComboBox<SystemVariableType>(getComboBoxModelVariableType());
			combo.setSelectedItem(value);
			combo.addActionListener(this);
			this.editComponent = combo;
			break;
		case 6:
			// Column 6 is editable only for ontology and static model definitions, so the label
			// just picks between these two kinds.
			this.editComponent = this.getJButton(this.sysVarDef instanceof SystemVariableDefinitionOntology ? "Concept" : "Model");
			break;
		case 9:
			this.editComponent = this.getJButton("Edit");
			break;
		default:
			// Of the editable columns, only 10, 11 and 12 reach this branch.
			JTextField textField = this.getJTextField(value.toString());
			// Minimum, maximum and a double precision may have decimals, an integer precision not.
			textField.addKeyListener(new KeyAdapter4Numbers(column != 12 || this.sysVarDef instanceof SystemVariableDefinitionDouble));
			this.editComponent = textField;
			break;
		}

		GlobalInfo.setTableCellColors(table, this.editComponent, isSelected, true, row);
		// Opaque, so the background colours set on the component are actually painted.
		this.editComponent.setOpaque(true);
		return this.editComponent;
	}

	private JTextField getJTextField(String text) {
		JTextField textField = new JTextField(text);
		textField.addActionListener(this);
		return textField;
	}

	private JButton getJButton(String text) {
		JButton button = new JButton(text);
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		button.addActionListener(this);
		return button;
	}

	/**
	 * Ends the edit when a check box, the type or a text was set; a button lets the user choose
	 * the class or edit the static model first.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Enter in a text field, a click on a check box or a choice in the combo box all finish
		// the edit at once, committing the component's state.
		if (ae.getSource() instanceof JButton == false) {
			this.stopCellEditing();
		} else if (this.editColumn == 6 && this.sysVarDef instanceof SystemVariableDefinitionOntology) {
			this.editConceptClass((SystemVariableDefinitionOntology) this.sysVarDef);
		} else if (this.editColumn == 6) {
			this.editStaticModelClass((SystemVariableDefinitionStaticModel) this.sysVarDef);
		} else {
			// Column 9 is editable only for static model definitions, which makes this cast hold.
			this.editStaticModel((SystemVariableDefinitionStaticModel) this.sysVarDef);
		}
	}

	private Frame getOwnerFrame() {
		return this.optionModelController.getGlobalInfo().getOwnerFrameForComponent(this.editTable);
	}

	/**
	 * Lets the user type the name of the ontology concept class.
	 */
	private void editConceptClass(SystemVariableDefinitionOntology svdOntology) {
		// showInputDialog returns null on cancel, which cancels the edit; an empty text is still
		// accepted as the new value.
		String conceptClass = JOptionPane.showInputDialog(this.editTable, "Concept class:", svdOntology.getConceptClass());
		this.stopOrCancel(conceptClass != null, conceptClass);
	}

	/**
	 * Lets the user choose the static model class with the class selection dialog.
	 */
	private void editStaticModelClass(SystemVariableDefinitionStaticModel svdStatic) {
		ClassSelectionDialog classSelectionDialog = new ClassSelectionDialog(this.getOwnerFrame(), AbstractStaticModel.class);
		classSelectionDialog.setClassSelected(svdStatic.getStaticModelClass());
		classSelectionDialog.setVisible(true);
		// The selected class name becomes the cell value; setValueAt for column 6 then drops the
		// stored model data if the class changed.
		this.stopOrCancel(classSelectionDialog.isCanceled() == false, classSelectionDialog.getClassSelected());
	}

	/**
	 * Creates the static model of the definition, hands it the stored data, shows its dialog and
	 * takes its data unless the dialog was canceled.
	 */
	private void editStaticModel(SystemVariableDefinitionStaticModel svdStatic) {
		String className = svdStatic.getStaticModelClass();
		// Without a class there is nothing to instantiate, so the edit ends without a value.
		if (className == null || className.isEmpty()) {
			JOptionPane.showMessageDialog(this.editTable, "Please choose the class of the static model first ('Model').", "No static model", JOptionPane.WARNING_MESSAGE);
			this.cancelCellEditing();
			return;
		}
		AbstractStaticModel staticModel = null;
		try {
			// The class must offer a public constructor taking an OptionModelController; otherwise
			// the reflective call fails and the error is shown below.
			staticModel = (AbstractStaticModel) Class.forName(className).getConstructor(OptionModelController.class).newInstance(this.optionModelController);
		} catch (ReflectiveOperationException roe) {
			JOptionPane.showMessageDialog(this.editTable, "The static model '" + className + "' could not be created:\n" + roe, "Static model", JOptionPane.ERROR_MESSAGE);
			this.cancelCellEditing();
			return;
		}
		// The stored base64 data is loaded before the dialog is built, so the model starts from
		// the saved settings.
		staticModel.setBase64EncodedStaticDataModel(svdStatic.getStaticDataModel());
		AbstractStaticModelDialog staticModelDialog = staticModel.getNewModelDialog(this.getOwnerFrame());
		staticModelDialog.setVisible(true);
		// On OK, the model's newly encoded data becomes the value that column 9 stores.
		this.stopOrCancel(staticModelDialog.isCanceled() == false, staticModel.getBase64EncodedStaticDataModel());
	}

	private void stopOrCancel(boolean stop, Object newValue) {
		if (stop) {
			this.editedValue = newValue;
			// stopCellEditing makes the table fetch getCellEditorValue, which returns editedValue
			// for a button, and pass it to setValueAt.
			this.stopCellEditing();
		} else {
			this.cancelCellEditing();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see javax.swing.CellEditor#getCellEditorValue()
	 */
	@Override
	public Object getCellEditorValue() {
		if (this.editComponent instanceof JTextField) {
			return ((JTextField) this.editComponent).getText();
		} else if (this.editComponent instanceof JCheckBox) {
			return ((JCheckBox) this.editComponent).isSelected();
		} else if (this.editComponent instanceof JComboBox) {
			return ((JComboBox<?>) this.editComponent).getSelectedItem();
		}
		// Reached for button columns, whose dialog result stopOrCancel put here; otherwise this is
		// still the cell's original value.
		return this.editedValue;
	}

}
