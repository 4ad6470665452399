/*
 * Renders each table cell as a new JLabel with colours applied by GlobalInfo.setTableCellColors.
 * AbstractDuration values use the controller's display text, null becomes an empty string, and
 * anything else uses toString.
 */
package energy.optionModel.gui.components;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.AbstractDuration;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 
 * TableCellRenderer zum Setzen der Farben für Hintergrund und Vordergrund für selektierte und nicht-selektierte Tabellenzellen
 *
 */
public class DurationCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 2093209087825047171L;
	
	/**
	 * Controller des Optionsmodells
	 */
	private OptionModelController optionModelController;
	
	/**
	 * Konstruktor
	 * @param optionModelController Controller des Optionsmodells
	 */
	public DurationCellRenderer(OptionModelController optionModelController) {
		super();
		
		this.optionModelController = optionModelController;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, 
			Object value, 
			boolean isSelected, 
			boolean hasFocus,
			int row, 
			int column) {
		String displayText = null;
		
		if(value instanceof AbstractDuration) {
			AbstractDuration abstractDuration = (AbstractDuration)value;
			// Passes true here, whereas DurationCellEditor passes false when labelling its edit
			// button.
			displayText = this.optionModelController.getDisplayTextForAbstractDuration(abstractDuration, true);
		} else if(value == null) {
			displayText = "";
		} else {
			displayText = value.toString();
		}
		
		// A fresh label is built on every call instead of configuring and returning this renderer,
		// so settings inherited from DefaultTableCellRenderer do not reach the result.
		JLabel display = new JLabel(displayText);

		//setColors
		GlobalInfo.setTableCellColors(table, display, isSelected, hasFocus, row);
		
		return display;
	}
}
