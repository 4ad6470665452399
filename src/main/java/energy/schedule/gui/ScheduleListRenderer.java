/*
 * Renders each cell of the schedule list as a new opaque JLabel. The row's Schedule is read from
 * column 0 whichever column is drawn, and the column index picks the text through the order of
 * ScheduleColumn. Unit texts and the cost unit come from the OptionModelController passed in, and
 * GlobalInfo applies the selection and focus colors. Cells that depend on the final state
 * evaluation stay empty when the schedule has none.
 */
package energy.schedule.gui;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.UnitConverter;
import energy.optionModel.Schedule;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TimeUnit;
import energy.schedule.gui.ScheduleListTable.ScheduleColumn;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer that renders column cells in the schedule-list.
 */
public class ScheduleListRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = -5280080158286842453L;
	private OptionModelController optionModelController;

	/**
	 * Constructs a new renderer.
	 * @param optionModelController An {@link OptionModelController} that is used to get
	 * display texts for units.
	 */
	public ScheduleListRenderer(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Column 0 of the view row must hold the Schedule object; the value parameter is never
		// used.
		Schedule schedule = (Schedule) table.getValueAt(row, 0);
		TechnicalSystemStateEvaluation tss = schedule.getTechnicalSystemStateEvaluation();
		// The table's column order must match the declaration order of ScheduleColumn, or cells
		// get the wrong content.
		ScheduleColumn scheduleColumn = ScheduleColumn.values()[column];
		JLabel jLabelDisplay;
		String displayText = null;
		String toolTipText = null;

		switch (scheduleColumn) {
		case StrategyClass:
			if (schedule.getStrategyClass() != null) {
				// lastIndexOf gives -1 when there is no dot, so the cut is at 0 and the whole name
				// is shown; for "a.b.MyStrategy" the cut is at 4, giving "MyStrategy".
				int cutAt = schedule.getStrategyClass().lastIndexOf(".") + 1;
				displayText = schedule.getStrategyClass().substring(cutAt);
				toolTipText = "<html>Used evaluation strategy: <b>" + schedule.getStrategyClass() + "</b></html>";
			} else {
				displayText = " ? ";
				toolTipText = "<html>Used evaluation strategy: <b>?</b></html>";
			}
			break;
		case Priority:
			displayText = ((Integer) schedule.getPriority()).toString();
			break;
		case CalculationTime:
			String timeUnit = this.optionModelController.getDisplayTextForTimeUnit(TimeUnit.SECOND_S);
			displayText = Double.valueOf(UnitConverter.convertDuration(
					schedule.getCalculationTime(), TimeUnit.SECOND_S)).toString() + " " + timeUnit;
			break;
		case StateID:
			if (tss != null) {
				displayText = tss.getStateID();
				toolTipText = "<html>Final operating state: <b>" + tss.getStateID() + "</b></html>";
			}
			break;
		case EndTime:
			if (tss != null)
				displayText = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss,SSS").format(tss.getGlobalTime());
			break;
		case EnergyLosses:
			if (tss != null)
				displayText = this.optionModelController.getDisplayTextForEnergyAmount(tss.getEnergyLosses(), 5);
			break;
		case ResultingCosts:
			// Costs keep two decimals, so 12.5 becomes "12.50" followed by the cost unit, or "-"
			// when no unit is set.
			NumberFormat formatter = new DecimalFormat("#0.00");
			String unit = this.optionModelController.getCostModel().getCostUnit();
			if (unit == null)
				unit = "-";
			if (tss != null)
				displayText = formatter.format(tss.getResultingCosts()) + " " + unit;
			break;
		default:
			break;
		}

		// Only the StrategyClass and StateID columns set a tooltip; a null text gives an empty
		// label.
		jLabelDisplay = getJLabel(displayText);
		if (toolTipText != null)
			jLabelDisplay.setToolTipText(toolTipText);
		GlobalInfo.setTableCellColors(table, jLabelDisplay, isSelected, hasFocus, row);

		return jLabelDisplay;
	}

	/**
	 * Returns a {@link JLabel} that is set as opaque.
	 * @param displayText The text resp,. content that is displayed on the {@link JLabel}.
	 * @return The created {@link JLabel}.
	 */
	private JLabel getJLabel(String displayText) {
		JLabel display = new JLabel(displayText);
		// A JLabel is transparent by default, so without this the background color set by
		// setTableCellColors would not be painted.
		display.setOpaque(true);
		return display;
	}
}
