/*
 * Computes a group's energy flows for the option model by evaluating the group tree. A request for
 * a flow or for losses first checks whether the state evaluation matches the last one handled. If
 * it does not, a new SumUpEnergyFlowTreeAction is built for the state's time window and kept.
 * Results are then read from the root node's group member of that action's
 * EnergyFlowsMeasuredGroup and averaged into one EnergyFlowInWatt.
 */
package sollera.calculation;

import energy.OptionModelController;
import energy.calculations.AbstractOptionModelCalculation;
import energy.optionModel.Duration;
import energy.optionModel.EnergyFlowGradient;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemStateEvaluation;

import sollera.GroupController;
import sollera.evaluation.SumUpEnergyFlowTreeAction;

import javax.swing.tree.DefaultMutableTreeNode;

public class GroupCalculation extends AbstractOptionModelCalculation{

	/**
	 * Fetched lazily from the option model controller; a null result is not kept, so the
	 * controller is asked again on the next call.
	 */
	private GroupController groupController;
	/**
	 * Last state evaluation that was summed up; each new request is compared with it to reuse the
	 * stored sum-up.
	 */
	private TechnicalSystemStateEvaluation tsseCalculatedLast; 
	
	/**
	 * Sum-up for the last evaluated time window; it is null until getEnergyFlow has run once, and
	 * every root-node read depends on it.
	 */
	private SumUpEnergyFlowTreeAction sumEnergyFlowMeasured;
	
	public GroupCalculation(OptionModelController optionModelController) {
		super(optionModelController);
	}

	public GroupController getGroupController() {
		if (groupController==null) {
			groupController = this.optionModelController.getGroupController();
		}
		return groupController;
	}

	/**
	 * Returns true if the requested calculation (specified by the parameter tsseToCalculate)
	 * was already performed and false if the corresponding result data have to be calculated
	 * @param tsseToCalculate
	 * @return
	 */
	private boolean isAlreadyCalculated(TechnicalSystemStateEvaluation tsseToCalculate) {
		return this.isEqualTechnicalSystemStateEvaluation(tsseToCalculate, tsseCalculatedLast);
	}
	
	/**
	 * Durations and gradients are not provided by this calculation; both methods return null.
	 */
	@Override
	public Duration getDuration(DurationType durationType, TechnicalSystemStateEvaluation tsse) {
		return null;
	}

	@Override
	public EnergyFlowGradient getEnergyFlowGradient(EnergyFlowGradientType energyFlowGradientType, TechnicalSystemStateEvaluation tsse, TechnicalInterface ti) {
		return null;
	}
	@Override
	public EnergyFlowInWatt getEnergyFlowForLosses(TechnicalSystemStateEvaluation tsse) {

		EnergyFlowInWatt efInWatt = null;
		if (this.getGroupController()!=null) {
		
			// For a new state, a flow request on the configuration's first interface is made only
			// to rebuild the sum-up, and its return value is discarded; the configuration needs at
			// least one interface.
			if (this.isAlreadyCalculated(tsse)==false) {
				TechnicalInterfaceConfiguration tic = this.optionModelController.getTechnicalInterfaceConfiguration(tsse.getConfigID());
				TechnicalInterface ti = tic.getTechnicalInterfaces().get(0);
				this.getEnergyFlow(EnergyFlowType.EnergyFlow, tsse, ti, false);				
			}

			EnergyFlowsMeasuredGroupMember efmGroupMember = this.getEnergyFlowsMeasuredGroupMemberRootNode();
			EnergyFlowMeasured efmLosses = efmGroupMember.getEnergyLosses();
			// Losses are averaged over the measurement points of the root node's loss flow.
			efInWatt = this.optionModelController.getEnergyFlowInWattAverage(efmLosses);
				
		}
		return efInWatt;
	}

	@Override
	public EnergyFlowInWatt getEnergyFlow(EnergyFlowType energyFlowType, TechnicalSystemStateEvaluation tsse, TechnicalInterface ti, boolean isManualConfiguration) {

		EnergyFlowInWatt efInWatt = null;
		if (this.getGroupController()!=null) {
		
			// --- Do current request require a new calculation? ----------------------
			if (isManualConfiguration | this.isAlreadyCalculated(tsse)==false) {
				// ------------------------------------------------------------------
				// --- Perform the evaluation -- so far no further calculation --------
				// --- required -------------------------------------------------------
				// ------------------------------------------------------------------
				long timeRangeTo = tsse.getGlobalTime();
				// The window ends at the state's global time and reaches back by its state time:
				// global time 10000 with state time 900 gives 9100 to 10000.
				long timeRangeFrom = timeRangeTo - tsse.getStateTime();
				sumEnergyFlowMeasured = new SumUpEnergyFlowTreeAction(this.getGroupController(), this.getGroupEvaluationStrategy(), timeRangeFrom, timeRangeTo);
				// Recorded only after the action has been built, so a failing construction leaves
				// the previous state cached.
				tsseCalculatedLast = tsse;
			}
			
			EnergyFlowMeasured efm = this.getEnergyFlowMeasured(ti);
			efInWatt = this.optionModelController.getEnergyFlowInWattAverage(efm);
			
		}
		return efInWatt;
	}

	/**
	 * Returns the EnergyFlowsMeasuredGroupMemberRootNode on sum up calculation
	 * @return
	 */
	public EnergyFlowsMeasuredGroupMember getEnergyFlowsMeasuredGroupMemberRootNode() {
		
		// The root node's member holds the aggregate for the whole group and is looked up with the
		// tree node object as the key.
		DefaultMutableTreeNode rootNode = this.getGroupController().getGroupTreeModel().getRootNode();
		return sumEnergyFlowMeasured.getEnergyFlowsMeasuredGroup().getEnergyFlowsMeasuredGroupMember(rootNode);
	}
	/**
	 * Returns the measurement data container for a specified interface 
	 * @param ti
	 * @return
	 */
	public EnergyFlowMeasured getEnergyFlowMeasured(TechnicalInterface ti) {

		EnergyFlowsMeasuredGroupMember efmGroupMember = this.getEnergyFlowsMeasuredGroupMemberRootNode();
		// Returns null when the root node has no flow with this interface's carrier and ID.
		return efmGroupMember.getEnergyFlowMeasuredByEnergyCarrierAndInterfaceID(ti.getEnergyCarrier(), ti.getInterfaceID());
	}
	
	
}
