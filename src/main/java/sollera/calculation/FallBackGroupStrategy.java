/*
 * Fallback group strategy that builds a parent node's flows by plain summation and makes its
 * choices at random. For each outer interface of the node it asks the EnergyFlowsMeasuredGroup for
 * a zero-filled flow over all known points in time, with the flows of the children added onto it.
 * That sum is stored under the interface's ID and carrier. Decisions for a technical system or a
 * schedule list pick an index from 0 to size minus one through GlobalInfo.getRandomInteger.
 */
package sollera.calculation;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.evaluation.TechnicalSystemStateDeltaEvaluation;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.TechnicalInterface;

import sollera.GroupTreeNodeObject;
import sollera.evaluation.AbstractGroupEvaluationStrategy;

import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

public class FallBackGroupStrategy extends AbstractGroupEvaluationStrategy {

	public FallBackGroupStrategy(OptionModelController optionModelController) {
		super(optionModelController);
	}
	
	/**
	 * No extra toolbar controls; returns null rather than an empty vector.
	 */
	@Override
	public Vector<JComponent> getCustomToolBarElements() {
		return null;
	}

	/**
	 * Does nothing here.
	 */
	@Override
	public void runEvaluation() {
		// --- Not implemented for the FallBackStrategy -----------------------------
	}
	
	@Override
	public EnergyFlowsMeasuredGroupMember doNetworkCalculation(DefaultMutableTreeNode currentParentNode, List<TechnicalInterface> outerInterfaces, EnergyFlowsMeasuredGroup efmGroup) {

		EnergyFlowsMeasuredGroupMember efmGroupMember = new EnergyFlowsMeasuredGroupMember();
		// --- Sum up according to the outer interfaces of the tree node --------------
		for (TechnicalInterface ti : outerInterfaces) {
			// The sum covers every child flow with this carrier, whatever its interface ID; a
			// child without that carrier adds nothing, so its share stays zero.
			EnergyFlowMeasured efm = efmGroup.sumUpEnergyFlowMeasuredByEnergyCarrier(currentParentNode, ti.getEnergyCarrier(), ti.getInterfaceID(), this.getDefaultSIPrefix()); 
			// Each outer interface gets one entry, so a parent with three outer interfaces yields
			// a member with three flows.
			efmGroupMember.addEnergyFlowMeasured(efm, ti.getInterfaceID(), ti.getEnergyCarrier());
		}
		return efmGroupMember;
	}
	
	@Override
	public TechnicalSystemStateDeltaEvaluation meetDecisionForTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno, Vector<TechnicalSystemStateDeltaEvaluation> deltaSteps) {
		int decision = GlobalInfo.getRandomInteger(0, deltaSteps.size()-1);
		return deltaSteps.get(decision);
	}
	
	@Override
	public Schedule meetDecisionForScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno, ScheduleList scheduleList) {
		int decision = GlobalInfo.getRandomInteger(0, scheduleList.getSchedules().size()-1);
		return scheduleList.getSchedules().get(decision);
	}

}
