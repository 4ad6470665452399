package sollera.evaluation;

import energy.OptionModelController;
import energy.evaluation.TechnicalSystemStateDeltaEvaluation;
import energy.optionModel.TechnicalSystemStateEvaluation;

import sollera.GroupTreeNodeObject;
import sollera.calculation.EnergyFlowsMeasuredGroupMember;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class specifies, how to handle a technical system in the EvaluationProcessGroup, which may also be build from a SystemGroup. 
 * @see sollera.evaluation.EvaluationProcessGroup
 */
public class MemberEvaluationStrategyTechnicalSystem extends MemberEvaluationStrategy{

	/** the selected TechnicalSystemStateEvaluation of the SystemGroup  */  
	private TechnicalSystemStateEvaluation tsseSchedule;

	/**
	 * Creates the evaluation strategy for a technical system member and resets its schedule.  
	 * @see MemberEvaluationStrategy
	 */
	public MemberEvaluationStrategyTechnicalSystem(	OptionModelController optionModelController, AbstractGroupEvaluationStrategy groupEvaluationStrategy, DefaultMutableTreeNode currentTreeNode, GroupTreeNodeObject gtno) {
		super(optionModelController, groupEvaluationStrategy, currentTreeNode, gtno);
		// Computes the starting state when the strategy is built, not on first use.
		resetSchedule();
	}

	/**
	 * This method resets an existing schedule
	 * @see MemberEvaluationStrategy#resetSchedule()
	 */
	@Override
	public void resetSchedule(){
		this.tsseSchedule = getInitialTechnicalSystemStateEvaluation();
	}

	/**
	 * This method returns the actual TechnicalSystemStateEvaluation of this EvaluationProcess. <br>
	 * <b>By using this Controller the TechnicalSystemStateEvaluation is build dynamically, because System <br>
	 * groups may be part of the grouping!</b>
	 * @return the current TechnicalSystemStateEvaluation of this EvaluationProcess
	 * @see energy.optionModel.TechnicalSystemStateEvaluation
	 */
	@Override
	public TechnicalSystemStateEvaluation getScheduleTechnicalSystemStateEvaluation() {
		// Recomputed whenever it was set to null.
		if (this.tsseSchedule==null) {
			this.tsseSchedule = getInitialTechnicalSystemStateEvaluation();
		}
		return this.tsseSchedule;
	}	
	/**
	 * This method sets the given TechnicalSystemStateEvaluation as a global available on the EvaluationProcess.
	 * @see energy.optionModel.TechnicalSystemStateEvaluation
	 */
	@Override
	public void setScheduleTechnicalSystemStateEvaluation(TechnicalSystemStateEvaluation tsseSchedule) {
		this.tsseSchedule = tsseSchedule;
	}
	
	/*
	 * (non-Javadoc)
	 * @see sollera.evaluation.MemberEvaluationStrategy#getEnergyFlowsMeasuredGroupMember(long, long)
	 */
	@Override
	public EnergyFlowsMeasuredGroupMember getEnergyFlowsMeasuredGroupMember(long globalTimeFrom, long globalTimeTo) {
		// The parent chain must reach globalTimeTo before the measured flows for the interval are
		// read.
		evaluateSystemUntil(globalTimeTo);
		return super.getEnergyFlowsMeasuredGroupMember(globalTimeFrom, globalTimeTo);
	}
	
	/**
	 * This methods evaluates the MutableTreeNode member until the submitted globalTime. <br>
	 * The result of the evaluation is a history of evaluated TSS (FromParent <--> ToParent).
	 * @param globalTimeTo - the global time until which the system is evaluated
	 */
	private void evaluateSystemUntil(long globalTimeTo) {

		TechnicalSystemStateEvaluation tsse = getScheduleTechnicalSystemStateEvaluation();
		long timeRangeTo = tsse.getGlobalTime();
		// Extends the chain one delta step at a time until its leaf reaches globalTimeTo. It stops
		// early if no step is possible or evaluation is stopped.
		while (timeRangeTo < globalTimeTo) {
			
			TechnicalSystemStateDeltaEvaluation tssDeltaDecision = null;
			Vector<TechnicalSystemStateDeltaEvaluation> deltaSteps = getAllDeltaEvaluationsStartingFromTechnicalSystemState(tsse);
			if (deltaSteps.size() == 0 ) {
				System.err.println(gtno.getSystemDescription(false) + ": No further delta evaluation could be found! => Interrupt Search!");
				break;
			} else if (deltaSteps.size()==1) {
				tssDeltaDecision = deltaSteps.get(0);
			} else {
				tssDeltaDecision = groupEvaluationStrategy.meetDecisionForTechnicalSystem(currentNode, gtno, deltaSteps);;
			}
			// The chosen step is removed, so fallbacks try only the remaining steps, in list
			// order.
			deltaSteps.remove(tssDeltaDecision);

			TechnicalSystemStateEvaluation tsseNext = getNextTechnicalSystemStateEvaluation(tsse, tssDeltaDecision);
			// A null next state means the step failed; the next remaining step is tried. A stop
			// request ends the fallbacks.
			while (tsseNext == null && deltaSteps.size()!=0) {
				// If the decision wasn't valid, go to the next one
				tssDeltaDecision = deltaSteps.get(0);
				deltaSteps.remove(tssDeltaDecision);
				tsseNext = getNextTechnicalSystemStateEvaluation(tsse, tssDeltaDecision);
				if (isStopEvaluation()) break;
			}
			if (tsseNext == null) {
				System.err.println(gtno.getSystemDescription(false) + ": No further delta evaluation could be found! => Interrupt Search!");
				break;
			} else {
				tsse = tsseNext;
				timeRangeTo = tsse.getGlobalTime();
			}
			
			if (isStopEvaluation()) break;
		}
		// Trigger the selection of the initial TechnicalSystemStateEvaluation, which was selected as leaf
		this.setScheduleTechnicalSystemStateEvaluation(tsse);
	}

	/**
	 * Walks from the leaf back through the parents and collects the states that overlap the range.
	 * After the first match, the walk ends at the first state that does not overlap. Returns null
	 * if none overlap.
	 */
	@Override
	public Vector<TechnicalSystemStateEvaluation> getTechnicalSystemStateEvaluationVector(long globalTimeFrom, long globalTimeTo) {

		Vector<TechnicalSystemStateEvaluation> tsseVector = new Vector<TechnicalSystemStateEvaluation>();
		
		TechnicalSystemStateEvaluation tsse = null;
		do {
			// The first loop works on the leaf evaluation, all following evaluations are walked back to the root
			if (tsse==null) {
				tsse = getScheduleTechnicalSystemStateEvaluation();
			} else {
				tsse = tsse.getParent();
			}
			long timeRangeTo = tsse.getGlobalTime();
			// Example: global time 900 and state time 300 give the interval 600 to 900.
			long timeRangeFrom = timeRangeTo - tsse.getStateTime();
			if (timeRangeTo > globalTimeFrom && (isWithinTimeRange(timeRangeFrom, timeRangeTo, globalTimeFrom) || isWithinTimeRange(timeRangeFrom, timeRangeTo, globalTimeTo)
					|| isWithinTimeRange(globalTimeFrom, globalTimeTo, timeRangeFrom) || isWithinTimeRange(globalTimeFrom, globalTimeTo, timeRangeTo))) {
				// Inserted at the front because the walk runs backwards in time, so the result is
				// ascending.
				tsseVector.add(0, tsse);
			} else {
				if (tsseVector.size()>0) {
					// If the current tsse does not fit to the searched time range => break the search
					break;
				}
			}
		} while (tsse.getParent()!= null);
		if (tsseVector.size()==0) {
			// In order to force the use of the last known TSS => we have to set that to null!
			tsseVector=null;
		}
		return tsseVector;
	}
		
}
