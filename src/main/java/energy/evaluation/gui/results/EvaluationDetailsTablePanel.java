package energy.evaluation.gui.results;

import energy.OptionModelController;
import energy.evaluation.TechnicalSystemStateHelper;
import energy.evaluation.gui.TechnicalSystemStateDialog;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemStateEvaluation;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * 
 * This class extends a {@link JPanel} and contains a {@link JTable} which
 * realise a double click listener to get details for each row. The following
 * column are implemented:
 * <ul>
 * <li> From ( > ) - global time</li>
 * <li> To ( <= ) - global time</li>
 * <li> Technical System State {@link TechnicalSystem#getSystemID()}</li>
 * <li> The cumulative energy losses. </li>
 * <li> The cumulative state costs. </li>
 * <li> The cumulative costs. </li>
 * </ul>
 * 
 */
public class EvaluationDetailsTablePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private OptionModelController optionModelController;

	// Table panel objects
	private JScrollPane scrollPaneResults;
	private JTable tableStates;
	private DefaultTableModel defaultTableModel;

	// TechnicalSystemState list
	private List<TechnicalSystemStateEvaluation> tsStates;

	/**
	 * Constructor should not be used.
	 */
	@Deprecated
	public EvaluationDetailsTablePanel() {
		// The controller and the list stay null here, so the table starts empty and its renderers
		// get a null controller.
		initialize();
	}

	/**
	 * Use this constructor to build up the panel with its available states and
	 * the option model controller.
	 * 
	 * @param optionModelController
	 * @param tsStates
	 */
	public EvaluationDetailsTablePanel(
			OptionModelController optionModelController,
			List<TechnicalSystemStateEvaluation> tsStates) {
		this.optionModelController = optionModelController;
		this.tsStates = tsStates;
		// All getters are lazy, so filling the model before initialize() works:
		// emptyDefaultTableModel() creates the table on demand. The caller's list is sorted in
		// place.
		this.addResultStates(this.tsStates);
		initialize();
	}

	/**
	 * Simple initialise method.
	 */
	private void initialize() {

		this.setLayout(new BorderLayout(0, 0));
		this.add(getScrollPaneResults(), BorderLayout.CENTER);
	}

	// JTable methods
	/**
	 * Scroll pane creation
	 * 
	 * @return scrollPane
	 */
	private JScrollPane getScrollPaneResults() {
		if (scrollPaneResults == null) {
			scrollPaneResults = new JScrollPane();
			scrollPaneResults.setBorder(BorderFactory.createEmptyBorder());
			scrollPaneResults.setViewportView(this.getTableStates());
		}
		return scrollPaneResults;
	}

	/**
	 * Add the table with columns and table model.
	 * 
	 * @return tableStates
	 */
	private JTable getTableStates() {
		if (tableStates == null) {
			// Column indices 0 to 5 used below follow the header order in getTableModelResults().
			tableStates = new JTable(getTableModelResults());
			tableStates.setFillsViewportHeight(true);
			tableStates.setFont(new Font("Dialog", Font.PLAIN, 12));
			tableStates
					.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tableStates.getTableHeader().setReorderingAllowed(false);
			tableStates.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						JTable target = (JTable) e.getSource();
						int row = target.getSelectedRow();
						// No row is selected when clicking into the empty area
						if (row >= 0) {
							openStateDetailsDialog(row);
						}
					}
				}
			});

			// Adding cell renderer for all columns
			TableColumnModel tcm = tableStates.getColumnModel();
			// Each row stores only the state object in column 0, and DefaultTableModel pads the
			// other five cells with null. Any text in columns 1 to 5 therefore comes from the
			// renderer.
			tcm.getColumn(0).setCellRenderer(
					new EvaluationDetailsTableRenderer(optionModelController));
			// The two time columns are fixed at 150 px. The remaining columns share the rest of
			// the width.
			tcm.getColumn(0).setMinWidth(150);
			tcm.getColumn(0).setMaxWidth(150);
			tcm.getColumn(1).setCellRenderer(
					new EvaluationDetailsTableRenderer(optionModelController));
			tcm.getColumn(1).setMinWidth(150);
			tcm.getColumn(1).setMaxWidth(150);
			tcm.getColumn(2).setCellRenderer(
					new EvaluationDetailsTableRenderer(optionModelController));
			tcm.getColumn(3).setCellRenderer(
					new EvaluationDetailsTableRenderer(optionModelController));
			tcm.getColumn(4).setCellRenderer(
					new EvaluationDetailsTableRenderer(optionModelController));
			tcm.getColumn(5).setCellRenderer(
					new EvaluationDetailsTableRenderer(optionModelController));

			tableStates.doLayout();

		}
		return tableStates;
	}

	/**
	 * Open the {@link TechnicalSystemState} detail dialog to inspect a
	 * {@link TechnicalSystemStateEvaluation}.
	 * 
	 * @param row
	 */
	private void openStateDetailsDialog(int row) {
		TechnicalSystemStateDialog tsStateDetailsDialog = null;
		Dialog ownerDialog = null;
		Frame ownerFrame = null;
		// A Dialog ancestor is preferred, for use inside EvaluationDetailsJDialog. The frame is
		// looked up only when there is no such dialog.
		ownerDialog = this.optionModelController.getGlobalInfo()
				.getOwnerDialogForComponent(this);
		if (ownerDialog == null) {
			ownerFrame = this.optionModelController.getGlobalInfo()
					.getOwnerFrameForComponent(this);
		}
		// The table has no row sorter, so the view row equals the model row. Column 0 holds the
		// TechnicalSystemStateEvaluation stored by addStateToModel().
		TechnicalSystemStateEvaluation tsState = (TechnicalSystemStateEvaluation) this
				.getTableModelResults().getValueAt(row, 0);
		if (ownerDialog != null) {
			tsStateDetailsDialog = new TechnicalSystemStateDialog(ownerDialog,
					optionModelController, tsState);
		} else {
			tsStateDetailsDialog = new TechnicalSystemStateDialog(ownerFrame,
					optionModelController, tsState);
		}
		// The details dialog is opened read-only; the states shown here are evaluation results.
		tsStateDetailsDialog.setEditable(false);
		tsStateDetailsDialog.setVisible(true);
	}

	/**
	 * Method to get the table model creation.
	 * 
	 * @return defaultTableModel
	 */
	public DefaultTableModel getTableModelResults() {
		if (defaultTableModel == null) {
			Vector<String> header = new Vector<String>();
			header.add("From ( > )");
			header.add("To ( <= )");
			header.add("State");
			header.add("Cumulative Energy Losses");
			header.add("Cumulative State Costs");
			header.add("Cumulative Costs");
			// No initial data; the six header entries define the column count.
			defaultTableModel = new DefaultTableModel(null, header) {

				private static final long serialVersionUID = 1643986564765443551L;

				// It is not allowed to edit any table cell
				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
		}
		return defaultTableModel;
	}

	/**
	 * Each column of a technical system state will be added here and displayed
	 * in the result table.
	 * 
	 * @param tsState
	 */
	private void addStateToModel(TechnicalSystemState tsState) {
		// Only the state itself is stored. The remaining cells of the row are left for the model
		// to pad with null.
		Vector<Object> row = new Vector<Object>();
		row.add(tsState);
		this.getTableModelResults().addRow(row);
	}

	/**
	 * This method will be called after the evaluation of the states to add each
	 * evaluated state to the table. The whole list will be added again, what
	 * means that the table will be emptied and the list added.
	 * 
	 * @param tsStates
	 *            List with {@link TechnicalSystemState} elements
	 */
	public void addResultStates(List<TechnicalSystemStateEvaluation> tsStates) {
		// Sort the states before adding them to the table
		Collections.sort(tsStates,
				TechnicalSystemStateHelper.getComparatorGlobalTime());
		// The model is emptied before refilling, so repeated calls replace the rows instead of
		// adding duplicates.
		this.emptyDefaultTableModel();
		for (TechnicalSystemStateEvaluation state : tsStates) {
			this.addStateToModel(state);
		}
	}

	/**
	 * Method to init or emtpy and fill the table model.
	 * 
	 * @param tsStates
	 *            List with elements of type {@link TechnicalSystemState}
	 */
	public void setAllStates(List<TechnicalSystemStateEvaluation> tsStates) {
		this.emptyDefaultTableModel();
		this.addResultStates(tsStates);
	}

	/**
	 * Removes all states from the table model by clearing the table selection
	 * and removing the rows one by one.
	 */
	public void emptyDefaultTableModel() {
		// The selection is cleared first so that no selected index points at a row that is
		// removed.
		this.getTableStates().clearSelection();
		// Rows are removed one by one from index 0 until the count reaches zero. An already empty
		// model is left unchanged.
		while (this.getTableModelResults().getRowCount() > 0) {
			this.getTableModelResults().removeRow(0);
		}
	}
}
