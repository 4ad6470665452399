/*
 * Shows a list of schedules in a single-selection table inside a scroll pane, with one row per
 * schedule and fixed columns. The rows come from a schedule list set from outside or, while none
 * is set, from the controller's current evaluation results. As a listener of the evaluation
 * process, the table refreshes on the event thread whenever results are added, removed or reset.
 * The selection can be read and set by schedule, and a double click opens the evaluation details.
 */
package energy.schedule.gui;

import energy.OptionModelController;
import energy.evaluation.EvaluationProcessListener;
import energy.evaluation.gui.results.EvaluationDetailsJDesktop;
import energy.evaluation.gui.results.EvaluationDetailsJDialog;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A table of schedules, one row for each {@link Schedule}. It shows the evaluation results of
 * the controller or a schedule list that is set. A double click opens the details of a schedule,
 * for a result of a group together with the results of its members.
 */
public class ScheduleListTable extends JScrollPane implements EvaluationProcessListener {

	private static final long serialVersionUID = 3307429317893071446L;

	/**
	 * The columns of the table, in the order of the table columns.
	 */
	public enum ScheduleColumn {
		StrategyClass("Strategy"),
		Priority("Priority"),
		CalculationTime("Calculation Time"),
		StateID("Final State"),
		EndTime("End Time"),
		EnergyLosses("Energy Losses"),
		ResultingCosts("Costs");

		/**
		 * Header text of the column; the constant's position, not its name, decides where the
		 * column appears.
		 */
		private String caption;
		private ScheduleColumn(String caption) {
			this.caption = caption;
		}
	}

	private OptionModelController optionModelController;
	private ScheduleList scheduleList;
	private AbstractTableModel tableModel;
	private JTable jTableSchedules;

	/**
	 * Constructor of the table, which shows the evaluation results of the controller.
	 * @param optionModelController the controller of the option model
	 */
	public ScheduleListTable(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
		this.optionModelController.getEvaluationProcess().addEvaluationProcessListener(this);
		this.setViewportView(getJTableSchedules());
	}

	/**
	 * Sets the schedule list that the table shows.
	 * @param scheduleList the schedule list
	 */
	public void setScheduleList(ScheduleList scheduleList) {
		this.scheduleList = scheduleList;
		// The model exists from the constructor on, which builds the table; firing a full data
		// change makes the table re-read the row count and every cell.
		tableModel.fireTableDataChanged();
	}

	private ScheduleList getScheduleList() {
		if (scheduleList == null) {
			// With no list set, every call reads the controller's evaluation results anew, so the
			// table follows them without being told of a new list.
			return optionModelController.getEvaluationProcess().getEvaluationResults();
		}
		return scheduleList;
	}

	/**
	 * @return The table of the schedules.
	 */
	public JTable getJTableSchedules() {
		if (jTableSchedules == null) {
			tableModel = new AbstractTableModel() {
				private static final long serialVersionUID = -8447294829356734180L;
				@Override
				public int getRowCount() {
					// Row count and row lookup both go through getScheduleList, so rows always
					// index into the same list the table currently shows.
					return getScheduleList().getSchedules().size();
				}
				@Override
				public int getColumnCount() {
					return ScheduleColumn.values().length;
				}
				@Override
				public String getColumnName(int column) {
					return ScheduleColumn.values()[column].caption;
				}
				@Override
				public Object getValueAt(int row, int column) {
					// The renderer reads the schedule of a row from column 0.
					return getScheduleList().getSchedules().get(row);
				}
			};
			jTableSchedules = new JTable(tableModel);
			// Every cell value counts as type Object, so this one renderer draws all columns.
			jTableSchedules.setDefaultRenderer(Object.class, new ScheduleListRenderer(optionModelController));
			// Column reordering is off because column indexes are tied to the ScheduleColumn
			// order.
			jTableSchedules.getTableHeader().setReorderingAllowed(false);
			jTableSchedules.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableSchedules.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent me) {
					// Only a double click on a selected row opens details; the first click of the
					// pair has already selected the row.
					if (me.getClickCount() == 2 && getSelectedSchedule() != null) {
						openEvaluationDetailsDialog(getSelectedSchedule());
					}
				}
			});
		}
		return jTableSchedules;
	}

	/**
	 * @return The selected schedule or null.
	 */
	public Schedule getSelectedSchedule() {
		int row = getJTableSchedules().getSelectedRow();
		// The view row is used directly as the list index; no sorter is installed, so view rows
		// and model rows match.
		return row < 0 ? null : getScheduleList().getSchedules().get(row);
	}

	/**
	 * Selects the row of the schedule; a schedule that is not listed clears the selection.
	 * @param schedule the schedule
	 */
	public void setSelectedSchedule(Schedule schedule) {
		int row = getScheduleList().getSchedules().indexOf(schedule);
		if (row < 0) {
			getJTableSchedules().clearSelection();
		} else if (row != getJTableSchedules().getSelectedRow()) {
			getJTableSchedules().setRowSelectionInterval(row, row);
		}
	}

	private void openEvaluationDetailsDialog(Schedule schedule) {
		// A table belonging to a group's own system shows group results; these open in a desktop
		// window together with the members' results instead of in the single-schedule dialog.
		if (optionModelController.getGroupController() != null) {
			this.openEvaluationDetailsDesktop(schedule);
			return;
		}
		Dialog ownerDialog = optionModelController.getGlobalInfo().getOwnerDialogForComponent(this);
		if (ownerDialog != null) {
			new EvaluationDetailsJDialog(ownerDialog, optionModelController, schedule);
		} else {
			new EvaluationDetailsJDialog(optionModelController.getGlobalInfo().getOwnerFrameForComponent(this), optionModelController, schedule);
		}
	}

	/**
	 * Opens the result of a group with the results of its members in a window.
	 */
	private void openEvaluationDetailsDesktop(Schedule schedule) {
		Window owner = SwingUtilities.getWindowAncestor(this);
		JDialog dialog = new JDialog(owner, "Evaluation Details: " + optionModelController.getTechnicalSystem().getSystemID());
		dialog.setContentPane(new EvaluationDetailsJDesktop(optionModelController.getGroupController(), schedule));
		// The window takes 95% of the owner's size, e.g. 760 by 570 for an 800 by 600 owner, and
		// is then centred on the screen.
		dialog.setSize((int) (owner.getWidth() * 0.95), (int) (owner.getHeight() * 0.95));
		dialog.setLocationRelativeTo(null);
		dialog.setVisible(true);
	}

	private void refresh() {
		// The change is fired through the event queue, whichever thread reports the evaluation
		// result.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tableModel.fireTableDataChanged();
			}
		});
	}

	@Override
	public void setEvaluationExecuted(boolean bEvaluationExecuted) {
	}
	@Override
	public void addEvaluationResult(Schedule evaluationResult) {
		refresh();
	}
	@Override
	public void removeEvaluationResult(Schedule evaluationResult) {
		refresh();
	}
	@Override
	public void resetEvaluationResults() {
		refresh();
	}

}
