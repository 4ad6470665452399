/*
 * Walks a group tree and attaches a member evaluation strategy to each member node, so that the
 * group evaluation can later query every member. The inherited doGroupTreeAction traversal runs
 * from the constructor and calls back into the node actions here. Technical systems and nested
 * groups share one setup path, while schedule lists get a schedule-list strategy. Members with a
 * configuration error or a time range outside the group's get an error message printed instead of
 * a strategy.
 */
package sollera.evaluation;

import energy.OptionModelController;
import energy.evaluation.EvaluationProcess;
import energy.schedule.ScheduleController;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;

import javax.swing.tree.DefaultMutableTreeNode;

public class InitialStateTreeAction extends AbstractGroupTreeAction {

	private EvaluationProcess evaluationProcess;
	private AbstractGroupEvaluationStrategy groupEvaluationStrategy;
	private long startTimeGroup = 0;
	private long endTimeGroup = 0;
	
	/**
	 * Initializes the member evaluation strategies of the whole group tree.
	 * 
	 * @param groupController
	 * @param groupEvaluationStrategy
	 */
	public InitialStateTreeAction(GroupController groupController, AbstractGroupEvaluationStrategy groupEvaluationStrategy) {
		super(groupController);
		this.groupEvaluationStrategy = groupEvaluationStrategy;
		// The group time bounds must be read before doGroupTreeAction below, because
		// initiateTechnicalSystem compares every member's range against them.
		this.startTimeGroup = this.getGroupEvaluationProcess().getStartTime();
		this.endTimeGroup  = this.getGroupEvaluationProcess().getEndTime();
		
		// The traversal runs during construction, so creating the object already performs the
		// whole initialization.
		this.doGroupTreeAction();
	}

	/**
	 * Lazily fetches the group's evaluation process on first use and caches it in the field.
	 */
	private EvaluationProcess getGroupEvaluationProcess() {
		if (this.evaluationProcess == null) {
			this.evaluationProcess = this.getGroupController().getGroupOptionModelController().getEvaluationProcess();
		}
		return evaluationProcess;
	}
	
	/**
	 * The group root node itself receives no strategy.
	 */
	@Override
	public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode rootNode, GroupTreeNodeObject gtno) {
	}

	@Override
	public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		OptionModelController omc = gtno.getGroupMemberOptionModelController();
		this.initiateTechnicalSystem(currentNode, gtno, omc);
	}
	
	@Override
	public void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		// A nested group is treated like a technical system, using its own group option model
		// controller.
		GroupController gc = gtno.getGroupMemberGroupController();
		this.initiateTechnicalSystem(currentNode, gtno, gc.getGroupOptionModelController());
	}

	private void initiateTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno, OptionModelController omc) {
		EvaluationProcess ep = omc.getEvaluationProcess();
		//To do - removed if this is done during group instance creation
		// and keep in mind that you need to call this method also 
		// if an element is added to the group instance
		if (this.getGroupEvaluationProcess().isReuseExistingResults()==false) {
			ep.resetEvaluationProcess();
		}
		if (!this.getGroupEvaluationProcess().isRunning()) {
			gtno.resetGroupMemberEvaluationStrategies();
		}
		gtno.setEvaluationError(ep.hasConfigurationErrors());
		// The range check only runs if no configuration error was found, so an existing error
		// message is not overwritten.
		if (gtno.hasConfigurationError()==false) {
			long startTime = ep.getStartTime();
			long endTime = ep.getEndTime();
			// The member is rejected only if its range does not overlap the group's. Example:
			// group 100–200, member 210–300 gives 210 > 200, so it is an error. Member 150–250
			// overlaps and is kept.
			if (endTime< this.startTimeGroup || startTime > this.endTimeGroup) {
				gtno.setEvaluationError("Is out of group evaluation time range!");
			}
		}
		if (gtno.hasConfigurationError()) {
			groupEvaluationStrategy.print(gtno.getSystemDescription(false) + ": " + gtno.getConfigurationError(), true);
		} else {
			gtno.setGroupMemberEvaluationStrategy(this.groupEvaluationStrategy, new MemberEvaluationStrategyTechnicalSystem(omc, this.groupEvaluationStrategy, currentNode, gtno));
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see sollera.evaluation.AbstractGroupTreeAction#doNodeActionForGroupMemberScheduleList(javax.swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		// Existing member strategies are kept while the group process is running and only reset
		// when it is idle.
		if (!this.getGroupEvaluationProcess().isRunning()) {
			gtno.resetGroupMemberEvaluationStrategies();
		}
		
		ScheduleController sc = gtno.getGroupMemberScheduleController();
		// A schedule list uses the group's own option model controller together with the member's
		// schedule controller.
		gtno.setGroupMemberEvaluationStrategy(this.groupEvaluationStrategy, new MemberEvaluationStrategyScheduList(this.getGroupController().getGroupOptionModelController(), this.groupEvaluationStrategy, currentNode, gtno, sc));
	}

	
}
