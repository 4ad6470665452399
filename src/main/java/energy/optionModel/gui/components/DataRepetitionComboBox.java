/*
 * Offers each DataRepetition constant as a combo box entry, wrapped in a
 * DataRepetitionComboElement so the list shows that element's display text. setDataRepetition
 * selects the entry whose wrapped constant matches and treats null as NONE, while
 * getDataRepetition unwraps whichever entry is currently selected.
 */
package energy.optionModel.gui.components;

import energy.optionModel.DataRepetition;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * JComboBox for selection of repetition of measurements and cost models
 *
 */
public class DataRepetitionComboBox extends JComboBox<DataRepetitionComboElement> {
	
	private static final long serialVersionUID = -2683859924490586404L;

	public DataRepetitionComboBox() {
		fillModel();
		
		this.setToolTipText("Repetition of Measurements and Cost Model");
	}
	
	/**
	 * Model: Repetition measurements and cost models
	 */
	private void fillModel() {
		// The cast relies on JComboBox's default model being a DefaultComboBoxModel when no model
		// is passed in; entries follow the declaration order of DataRepetition.values().
		DefaultComboBoxModel<DataRepetitionComboElement> model = (DefaultComboBoxModel<DataRepetitionComboElement>) this.getModel();

		for(DataRepetition dr: DataRepetition.values()) {				
				model.addElement(new DataRepetitionComboElement(dr));
		}
	}

	public DataRepetition getDataRepetition() {
		// Throws NullPointerException if nothing is selected, though DefaultComboBoxModel selects
		// the first element added, so a filled box has a selection.
		DataRepetitionComboElement comboElement = (DataRepetitionComboElement)this.getModel().getSelectedItem();
		return comboElement.getDataRepetition();
	}

	public void setDataRepetition(DataRepetition dataRepetition) {
		if(dataRepetition == null) {
			dataRepetition = DataRepetition.NONE;
		}
		// Entries are compared by identity on the wrapped enum constant; if none matches, the
		// current selection stays as it was.
		for(int i = 0; i < this.getModel().getSize(); i++) {
			DataRepetitionComboElement comboElement = this.getModel().getElementAt(i);
			if(comboElement.getDataRepetition() == dataRepetition) {
				this.getModel().setSelectedItem(comboElement);
				break;
			}
		}
	}
}
