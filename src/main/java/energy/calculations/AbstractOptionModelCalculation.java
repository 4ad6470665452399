/*
 * Subclasses provide durations, energy flows, gradients and losses for a
 * TechnicalSystemStateEvaluation through the four abstract methods, while costs and prices return
 * zero until a subclass overrides them. The class also holds one AbstractGroupEvaluationStrategy:
 * a strategy is stored through setGroupEvaluationStrategy, and getGroupEvaluationStrategy builds a
 * FallBackGroupStrategy when none is stored yet. isEqualTechnicalSystemStateEvaluation compares
 * two evaluations field by field, with the IO lists compared in order.
 */
package energy.calculations;

import energy.OptionModelController;
import energy.optionModel.Duration;
import energy.optionModel.EnergyFlowGradient;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.FixedVariable;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalSystemStateEvaluation;

import sollera.calculation.FallBackGroupStrategy;
import sollera.evaluation.AbstractGroupEvaluationStrategy;

import java.util.List;
import java.util.Objects;

/**
 * The base class of the calculations that an option model uses for its calculated values,
 * e.g. for energy flows that are not given as fixed values.
 */
public abstract class AbstractOptionModelCalculation {

	/**
	 * The kinds of energy flow that can be calculated.
	 */
	public enum EnergyFlowType {
		EnergyFlow
	}

	/**
	 * The kinds of duration that can be calculated.
	 */
	public enum DurationType {
		StateDuration
	}

	/**
	 * The kinds of energy flow gradient that can be calculated.
	 */
	public enum EnergyFlowGradientType {
		EnergyFlowGradient
	}

	/**
	 * The controller of the option model this calculation works for.
	 */
	protected OptionModelController optionModelController;

	/**
	 * Null until a strategy is stored; this class reads it only in getGroupEvaluationStrategy.
	 */
	private AbstractGroupEvaluationStrategy groupEvaluationStrategy;

	/**
	 * Constructor of the calculation.
	 * @param optionModelController the controller of the option model
	 */
	public AbstractOptionModelCalculation(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}

	/**
	 * @return The calculated duration of the given kind for the state.
	 */
	public abstract Duration getDuration(DurationType durationType, TechnicalSystemStateEvaluation tsse);

	/**
	 * @return The calculated gradient of the energy flow of the interface in the state.
	 */
	public abstract EnergyFlowGradient getEnergyFlowGradient(EnergyFlowGradientType energyFlowGradientType, TechnicalSystemStateEvaluation tsse, TechnicalInterface ti);

	/**
	 * @return The energy losses of the state as an energy flow.
	 */
	public abstract EnergyFlowInWatt getEnergyFlowForLosses(TechnicalSystemStateEvaluation tsse);

	/**
	 * @param isManualConfiguration true, if the state was configured by the user and has to be calculated anew
	 * @return The calculated energy flow of the interface in the state.
	 */
	public abstract EnergyFlowInWatt getEnergyFlow(EnergyFlowType energyFlowType, TechnicalSystemStateEvaluation tsse, TechnicalInterface ti, boolean isManualConfiguration);

	/**
	 * Calculates the costs of a state, e.g. for the state cost function of a cost model.
	 * 
	 * @return The costs of the segment that the state evaluation describes, 0 unless a subclass calculates them.
	 */
	public double getStateCosts(TechnicalSystemStateEvaluation tsse) {
		return 0;
	}

	/**
	 * Calculates the price of a calculated cost function of a cost model, the costs per energy unit of the cost model.
	 * 
	 * @param ti the interface whose energy carrier and direction the cost function belongs to
	 * @param pointInTime the point in time of the price
	 * @return The price for the interface at the point in time, 0 unless a subclass calculates it.
	 */
	public double getPrice(TechnicalInterface ti, long pointInTime) {
		return 0;
	}

	/**
	 * Checks whether two states are equal in time, configuration, state and IO values.
	 * 
	 * @return true, if both are given and equal
	 */
	public boolean isEqualTechnicalSystemStateEvaluation(TechnicalSystemStateEvaluation tsse1, TechnicalSystemStateEvaluation tsse2) {
		// Null on either side gives false, even when both are null.
		if (tsse1 == null || tsse2 == null) return false;
		// The cheap time and ID checks come before the IO lists, so most differing evaluations are
		// rejected without walking the lists.
		if (tsse1.getGlobalTime() != tsse2.getGlobalTime() || tsse1.getStateTime() != tsse2.getStateTime()) return false;
		// Objects.equals makes two null IDs count as equal instead of throwing.
		if (!Objects.equals(tsse1.getConfigID(), tsse2.getConfigID()) || !Objects.equals(tsse1.getStateID(), tsse2.getStateID())) return false;
		List<FixedVariable> ioList1 = tsse1.getIOlist();
		List<FixedVariable> ioList2 = tsse2.getIOlist();
		// Lists of different length differ; equal lengths are compared position by position, so
		// [a, b] against [b, a] gives false.
		if (ioList1.size() != ioList2.size()) return false;
		for (int i = 0; i < ioList1.size(); i++) {
			if (!Objects.equals(ioList1.get(i).getVariableID(), ioList2.get(i).getVariableID())) return false;
			// Values are compared through OptionModelController.getFixedVariableValue with
			// Objects.equals, so two null values count as equal.
			if (!Objects.equals(OptionModelController.getFixedVariableValue(ioList1.get(i)), OptionModelController.getFixedVariableValue(ioList2.get(i)))) return false;
		}
		return true;
	}

	/**
	 * Registers the group strategy that works with this calculation (called by the strategy's constructor).
	 * @param groupEvaluationStrategy the group evaluation strategy
	 */
	public void setGroupEvaluationStrategy(AbstractGroupEvaluationStrategy groupEvaluationStrategy) {
		// A later call replaces the stored strategy; passing null makes the next
		// getGroupEvaluationStrategy call build a fallback again.
		this.groupEvaluationStrategy = groupEvaluationStrategy;
	}
	/**
	 * @return The registered group strategy; where none is registered, a new {@link FallBackGroupStrategy}
	 * for the controller of this calculation, which registers itself.
	 */
	public AbstractGroupEvaluationStrategy getGroupEvaluationStrategy() {
		if (groupEvaluationStrategy == null) {
			// The new instance is not assigned here, so the return value is non-null only if its
			// constructor called setGroupEvaluationStrategy on this calculation.
			new FallBackGroupStrategy(optionModelController);
		}
		return groupEvaluationStrategy;
	}

}
