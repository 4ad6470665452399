/*
 * Renders EnergyMeasurement cells: column 0 shows the measurement's point in time formatted in a
 * state's time unit, every other column shows its energy flow as the controller's watt text. Each
 * call builds a new JLabel and lets GlobalInfo apply the table's selection and focus colours.
 */
package energy.optionModel.gui.components;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.EnergyMeasurement;
import energy.optionModel.State;
import energy.optionModel.gui.common.DurationFormat;

import java.awt.Component;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class MeasurementRenderer extends DefaultTableCellRenderer
{

	private static final long serialVersionUID = 1707314967555296469L;
	
	private OptionModelController optionModelController;
	/**
	 * Read once at construction, so a state selected later is not seen by this renderer.
	 */
	private State state;
	private DurationFormat durationFormat = new DurationFormat();
	
	public MeasurementRenderer(OptionModelController optionModelController) {
		super();
		this.optionModelController = optionModelController;
		this.state = this.optionModelController.getSelectionModel().getSelectedState();
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Any cell value that is not an EnergyMeasurement fails here with ClassCastException.
		EnergyMeasurement energyMeasurement = (EnergyMeasurement)value;
		//a) Text bestimmen
		String displayText;
		if (column == 0) {
			// Reapplied on every call because the state's format unit can change between
			// renderings.
			this.durationFormat.setTimeUnit(this.state.getFormatTimeUnit());
			displayText = this.durationFormat.format(new Date(energyMeasurement.getPointInTime()));
		} else {
			displayText = this.optionModelController.getDisplayTextForAbstractEnergyFlowInWatt(energyMeasurement.getEnergyFlow(), true);
		}
		//b) Cell Renderer konfigurieren
		JLabel display = new JLabel(displayText);
		GlobalInfo.setTableCellColors(table, display, isSelected, hasFocus, row);
		return display;
	}
	
}
