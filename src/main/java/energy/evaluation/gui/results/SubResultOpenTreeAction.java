package energy.evaluation.gui.results;

import energy.OptionModelController;
import energy.optionModel.Schedule;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;
import sollera.evaluation.AbstractGroupTreeAction;

import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This special {@link AbstractGroupTreeAction} traverses a cooperation structure tree and opens all
 * the sub results that have been created. This is done by using a HashMap that maps the
 * related result schedules to the nodes in the current cooperation structure. The root group
 * node opens the mainResult {@link Schedule}.
 */
public class SubResultOpenTreeAction extends AbstractGroupTreeAction {

	// --------------------------------------------------------
	// --- Class variables of this class ----------------------
	// --------------------------------------------------------
	/**
	 * This is used to collect or get the Vector of EvaluationDetailDialogs.
	 */
	private Vector<EvaluationDetailsJInternalFrame> evalDetailInternalFrameVector;
	/**
	 * This is the mainResult
	 */
	private Schedule mainResultSchedule;
	/**
	 * This is the HashMap used to map the sub results to the nodes within the root group to which
	 * they belong
	 */
	private HashMap<DefaultMutableTreeNode, Schedule> subResultScheduleHash;

	// --------------------------------------------------------
	// --- Constructor of this class --------------------------
	// --------------------------------------------------------
	/**
	 * This is the constructor of this class that performs immediately the search for sub results.
	 * 
	 * @param groupController
	 *            : The current group controller
	 * @param mainResultSchedule
	 *            : The mainResult Schedule to search for
	 */
	public SubResultOpenTreeAction(GroupController groupController, Schedule mainResultSchedule) {

		// Breadth-first from the top, so the root group node is handled before its members and its
		// frame is added to the vector first.
		super(groupController, GroupTreeTraversal.TopDownBreadthFirstSearch);
		this.mainResultSchedule = mainResultSchedule;

		// ----------------------------------------
		// -Get the HashMap with the sub result Schedules
		// -Call in this case immediately the search over the Group Tree when sub results exist --
		// ----------------------------------------
		this.subResultScheduleHash = this.getGroupController().getGroupOptionModelController()
				.getEvaluationProcess().getSubSchedules(this.mainResultSchedule);
		// A null map means no sub results: no traversal runs and the frame vector stays empty,
		// without even the main result.
		if (this.subResultScheduleHash != null) {
			// The traversal runs inside the constructor, so the frames are ready once construction
			// returns.
			this.doGroupTreeAction();
		}

	}

	/**
	 * Returns the vector of evaluation detail internal frames.
	 * 
	 * @return the evaluation detail dialog vector
	 */
	public Vector<EvaluationDetailsJInternalFrame> getEvaluationDetailDialogVector() {
		// Callers never get null; before any frame is added this is an empty vector.
		if (this.evalDetailInternalFrameVector == null) {
			this.evalDetailInternalFrameVector = new Vector<EvaluationDetailsJInternalFrame>();
		}
		return this.evalDetailInternalFrameVector;
	}

	/**
	 * This method opens the details for a specified schedule / state evaluation.
	 * 
	 * @param schedule
	 *            the schedule
	 * @param omc
	 *            the OptionModelController to which the schedule belongs
	 */
	private void openStateDetailsDialog(Schedule schedule, OptionModelController omc) {
		// Nodes without a mapped schedule yield null here and are skipped.
		if (schedule != null) {
			// Frames are only collected here; showing them is up to whoever reads
			// getEvaluationDetailDialogVector.
			EvaluationDetailsJInternalFrame evaDJIF = new EvaluationDetailsJInternalFrame(omc, schedule);
			this.getEvaluationDetailDialogVector().add(evaDJIF);
		}
	}

	// --------------------------------------------------------------------------------
	// --- From here, implementation of the abstract necessary methods by this class ---
	// --------------------------------------------------------------------------------
	/*
	 * (non-Javadoc)
	 * @see sollera.evaluation.AbstractGroupTreeAction#doNodeActionForTechnicalSystemGroup(javax
	 * .swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode rootNode,
			GroupTreeNodeObject gtno) {
		// --- Open the details dialog for the main result --------------
		this.openStateDetailsDialog(mainResultSchedule, gtno.getGroupController()
				.getGroupOptionModelController());
	}
	/*
	 * (non-Javadoc)
	 * @see
	 * sollera.evaluation.AbstractGroupTreeAction#doNodeActionForGroupMemberTechnicalSystem(javax
	 * .swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode,
			GroupTreeNodeObject gtno) {
		// DefaultMutableTreeNode keeps Object's equals and hashCode, so the lookup succeeds only
		// for the same node instances the map was built with.
		Schedule scheduleToOpen = this.subResultScheduleHash.get(currentNode);
		// Each member opens with its own controller, not the group's.
		this.openStateDetailsDialog(scheduleToOpen, gtno.getGroupMemberOptionModelController());
	}
	/*
	 * (non-Javadoc)
	 * @see
	 * sollera.evaluation.AbstractGroupTreeAction#doNodeActionForGroupMemberScheduleList(javax
	 * .swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode,
			GroupTreeNodeObject gtno) {
		Schedule scheduleToOpen = this.subResultScheduleHash.get(currentNode);
		this.openStateDetailsDialog(scheduleToOpen, gtno.getGroupMemberScheduleController()
				.getOptionModelController());
	}
	/*
	 * (non-Javadoc)
	 * @see
	 * sollera.evaluation.AbstractGroupTreeAction#doNodeActionForGroupMemberTechnicalSystemGroup
	 * (javax.swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode,
			GroupTreeNodeObject gtno) {

		Schedule scheduleToOpen = this.subResultScheduleHash.get(currentNode);
		this.openStateDetailsDialog(scheduleToOpen, gtno.getGroupMemberGroupController()
				.getGroupOptionModelController());

	}

}
