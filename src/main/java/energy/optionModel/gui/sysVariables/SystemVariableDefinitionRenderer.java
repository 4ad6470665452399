/*
 * Draws each cell of the system variable table with a fresh Swing component that depends on the
 * column and on the concrete type of the row's system variable definition. The definition is
 * always read from column 0 of the row, whatever column is being drawn. Booleans become centered
 * check boxes, the type column becomes a preselected combo box, and ontology and static model rows
 * get buttons. Other cells fall back to a label with the cell value. Colors for selection and
 * focus are set at the end by GlobalInfo.setTableCellColors.
 */
package energy.optionModel.gui.sysVariables;

import energy.GlobalInfo;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionBoolean;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;
import energy.optionModel.SystemVariableDefinitionOntology;
import energy.optionModel.SystemVariableDefinitionStaticModel;
import energy.optionModel.gui.sysVariables.SystemVariablePanel.SystemVariableType;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SystemVariableDefinitionRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 2093209087825047171L;

	/*
	 * (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		
		// Column 0 must hold the SystemVariableDefinition itself; every other column is rendered
		// from this object rather than from the cell value.
		SystemVariableDefinition svd = (SystemVariableDefinition) table.getValueAt(row, 0);
		JComponent displayComponent = null;
		
		switch (column) {
		case 0:
			displayComponent = this.getJLabel(svd.getVariableID());
			break;
		case 2:
			displayComponent = this.getJCheckBox(svd.isSetPoint());
			break;
		case 3:
			displayComponent = this.getJCheckBox(svd.isSetPointForUser());
			break;
		// Only integer and double definitions can have a control range; for these the box is
		// checked when getControlRange() is not null, and for every other type it is drawn
		// unchecked.
		case 4:
			if (svd instanceof SystemVariableDefinitionInteger) {
				SystemVariableDefinitionInteger svdInteger = (SystemVariableDefinitionInteger) svd;
				displayComponent = this.getJCheckBox(svdInteger.getControlRange()!=null);
			} else if (svd instanceof SystemVariableDefinitionDouble) {
				SystemVariableDefinitionDouble svdDouble = (SystemVariableDefinitionDouble) svd;
				displayComponent = this.getJCheckBox(svdDouble.getControlRange()!=null);
			} else {
				displayComponent = this.getJCheckBox(false);
			}
			break;
		case 5:
			displayComponent = this.getJComboBoxVariableType(svd);
			break;
		// For types other than ontology and static model, no component is made here, so the cell
		// falls through to the value label below.
		case 6:
			if (svd instanceof SystemVariableDefinitionOntology) {
				displayComponent = this.getJButtonOntologyClass((SystemVariableDefinitionOntology) svd);
			} else if (svd instanceof SystemVariableDefinitionStaticModel) {
				displayComponent = this.getJButtonStaticModelClass((SystemVariableDefinitionStaticModel) svd);
			}
			break;
		case 9:
			if (svd instanceof SystemVariableDefinitionOntology) {
				displayComponent = this.getJButtonOntologyValue((SystemVariableDefinitionOntology) svd);
			} else if (svd instanceof SystemVariableDefinitionStaticModel) {
				displayComponent = this.getJButtonStaticModelValue((SystemVariableDefinitionStaticModel) svd);
			}
			break;
		case 13:
			displayComponent = this.getJCheckBox(svd.isStateIdentifier());
			break;
		}
		
		// Columns without a case, such as 1, 7, 8, 10 to 12, end up here. A null value gives an
		// empty label, otherwise a label with value.toString().
		if (displayComponent==null) {
			if (value==null) {
				displayComponent = new JLabel();
			} else {
				displayComponent = new JLabel(value.toString());
			}			
		}

		GlobalInfo.setTableCellColors(table, displayComponent, isSelected, hasFocus, row);
		return displayComponent;
	}
	
	private JLabel getJLabel(String displayText) {
		JLabel display = new JLabel(displayText);
		display.setOpaque(true); // MUST do this for background to show up.
		return display;
	}
	
	private JCheckBox getJCheckBox(boolean isSelected) {
		JCheckBox checkBox = new JCheckBox();
		checkBox.setOpaque(true); // MUST do this for background to show up.
		checkBox.setHorizontalAlignment(JLabel.CENTER);
		checkBox.setSelected(isSelected);
		return checkBox;
	}
	
	/**
	 * A new combo box is built on every render call from the editor's model. The selected item
	 * follows the definition's subclass, and a subclass not listed here keeps the model's own
	 * default selection.
	 */
	private JComboBox<SystemVariableType> getJComboBoxVariableType(SystemVariableDefinition svd) {
		JComboBox<SystemVariableType> combo = new JComboBox<>(SystemVariableDefinitionEditor.getComboBoxModelVariableType());
		if (svd instanceof SystemVariableDefinitionBoolean) {
			combo.getModel().setSelectedItem(SystemVariableType.Boolean);
		} else if (svd instanceof SystemVariableDefinitionInteger) {
			combo.getModel().setSelectedItem(SystemVariableType.Integer);
		} else if (svd instanceof SystemVariableDefinitionDouble) {
			combo.getModel().setSelectedItem(SystemVariableType.Double);
		} else if (svd instanceof SystemVariableDefinitionOntology) {
			combo.getModel().setSelectedItem(SystemVariableType.Ontology);
		} else if (svd instanceof SystemVariableDefinitionStaticModel) {
			combo.getModel().setSelectedItem(SystemVariableType.Static);
		}
		return combo;
	}
	
	/**
	 * The button only shows the concept class as a tooltip; being a renderer component, it does
	 * not react to clicks.
	 */
	private JButton getJButtonOntologyClass(SystemVariableDefinitionOntology sysVarDef) {
		JButton button = new JButton("Concept");
		button.setToolTipText(sysVarDef.getConceptClass());
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		return button;
	}
	private JButton getJButtonOntologyValue(SystemVariableDefinitionOntology sysVarDef) {
		JButton button = new JButton("Edit");
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		return button;
	}
	
	private JButton getJButtonStaticModelClass(SystemVariableDefinitionStaticModel sysVarDef) {
		JButton button = new JButton("Model");
		button.setToolTipText(sysVarDef.getStaticModelClass());
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		return button;
	}
	private JButton getJButtonStaticModelValue(SystemVariableDefinitionStaticModel sysVarDef) {
		JButton button = new JButton("Edit");
		button.setFont(new Font("Dialog", Font.PLAIN, 12));
		return button;
	}
	
}
