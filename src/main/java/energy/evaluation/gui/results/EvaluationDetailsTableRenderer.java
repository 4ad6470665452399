package energy.evaluation.gui.results;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.TechnicalSystemStateEvaluation;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class is used to render the content of the cells of an JTable which
 * displays the details of an EvaluationResult.
 * 
 */
public class EvaluationDetailsTableRenderer extends DefaultTableCellRenderer {

	// --------------------------------------------------------
	// --- Class variables of this class ----------------------
	// --------------------------------------------------------
	private static final long serialVersionUID = -5280080158286842453L;

	/**
	 * This is the current OptionModelController
	 */
	private OptionModelController optionModelController;

	/**
	 * This is the dateFormat matching the dateFormatter 
	 */
	private String dateFormat;
	
	/**
	 * This is the formatter used to properly display time values 
	 */
	private SimpleDateFormat dateFormatter;

	// --------------------------------------------------------
	// --- Methods of this class ---------------- ------------
	// --------------------------------------------------------

	/**
	 * Constructor of this class.
	 * @param optionModelController : The current options for the OptionModel
	 * which are used to select, how the EnergyInfoText has to be displayed. From
	 * here the EvalutaionTimeFormat is used.
	 */
	public EvaluationDetailsTableRenderer(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent
	 * (javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

		// Every column reads from the TechnicalSystemStateEvaluation held in model column 0 of the
		// same row, not from value, so column 0 must hold one in every row.
		TechnicalSystemStateEvaluation tsse = (TechnicalSystemStateEvaluation) table.getValueAt(row, 0);

		JComponent displayComponent = null;
		String displayText = null;
		long stateStartTime;

		switch (column) {

		// "Time State"
		case 0:
			// The state's start is its end time minus its duration; for example, a global time of
			// 10000 with a state time of 4000 gives 6000.
			stateStartTime = tsse.getGlobalTime() - tsse.getStateTime();
			displayComponent = getJLabel(this.getDateFormatter().format(stateStartTime));
			break;
			
		// "Time Set"
		case 1:
			displayComponent = getJLabel(this.getDateFormatter().format(tsse.getGlobalTime()));
			break;
			
		// "TStateID"
		case 2:
			displayComponent = getJLabel(tsse.getStateID());
			break;

		// "Energy"
		case 3:
			displayText = optionModelController.getDisplayTextForEnergyAmount(tsse.getEnergyLosses(), 5);
			displayComponent = getJLabel(displayText);
			break;
			
		// "State Costs"
		case 4:
		// "Result Costs"
		case 5:
			String costUnit = optionModelController.getCostModel().getCostUnit();
			// Without a unit the amount is still shown, followed by a placeholder.
			if (costUnit == null)
				costUnit = "Unit ?";
			// Always two decimals and at least one integer digit: 3.456 becomes "3.46" and .5
			// becomes "0.50".
			NumberFormat formatter = new DecimalFormat("#0.00");
			if (column==4) {
				displayText = formatter.format(tsse.getStateCosts());
			} else {
				displayText = formatter.format(tsse.getResultingCosts());
			}
			displayComponent = getJLabel(displayText + " " + costUnit);
			break;
		}
		
		GlobalInfo.setTableCellColors(table, displayComponent, isSelected, hasFocus, row);
		return displayComponent;
	}
	
	/**
	 * This method returns a new JLabel with the specified text
	 * 
	 * @param displayText : the text (if any) that should be set on the label. 
	 */
	private JLabel getJLabel(String displayText) {
		// A new label per call; opaque so that the background set by GlobalInfo.setTableCellColors
		// is painted, as a JLabel is transparent by default.
		JLabel display = new JLabel(displayText);
		display.setOpaque(true);
		return display;
	}
	
	/**
	 * This method returns the SimpleDateFormat, which is used to properly display time values.
	 * @return the simple date formater
	 */
	private SimpleDateFormat getDateFormatter() {
	
		// The formatter is rebuilt only when the time format in the evaluation settings differs
		// from the one it was built with, so a settings change shows on the next repaint.
		if (dateFormatter==null || !optionModelController.getEvaluationSettings().getTimeFormat().equals(this.dateFormat)) { 
			dateFormat = optionModelController.getEvaluationSettings().getTimeFormat();
			dateFormatter = new SimpleDateFormat(dateFormat);
		}
		
		return dateFormatter;
	}

}
