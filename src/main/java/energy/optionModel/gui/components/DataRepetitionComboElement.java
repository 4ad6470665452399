/*
 * Wraps one DataRepetition for a combo box, showing the constant's value() text, except NONE,
 * which shows as "No".
 */
package energy.optionModel.gui.components;

import energy.optionModel.DataRepetition;

public class DataRepetitionComboElement {

	private DataRepetition dataRepetition;
	
	public DataRepetitionComboElement(DataRepetition dataRepetition) {
		setDataRepetition(dataRepetition);
	}
	
	public DataRepetition getDataRepetition() {
		return dataRepetition;
	}

	public void setDataRepetition(DataRepetition dataRepetition) {
		this.dataRepetition = dataRepetition;
	}

	@Override
	public String toString() {
		// A null wrapped constant makes this throw NullPointerException.
		String displayString = dataRepetition.value();
		if(dataRepetition == DataRepetition.NONE) {
			displayString = "No";
		}
		return displayString;
	}
}
