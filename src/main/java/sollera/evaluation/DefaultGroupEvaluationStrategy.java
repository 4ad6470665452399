/*
 * Runs a group's default evaluation as a FallBackGroupStrategy in a fixed order: the member
 * strategies first, then the walk from the initial state, then the result.
 */
package sollera.evaluation;

import energy.OptionModelController;
import energy.optionModel.TechnicalSystemStateEvaluation;

import sollera.calculation.FallBackGroupStrategy;

/**
 * The default evaluation strategy of a group: it evaluates the members first, then walks the
 * group's own states from its initial state the way the default strategy of a technical system
 * does, with the flows summed up from the members' results, and adds the reached state to the
 * results, together with the members' results as its sub-schedules.
 */
public class DefaultGroupEvaluationStrategy extends FallBackGroupStrategy {

	/**
	 * Constructor of the strategy.
	 * @param optionModelController the controller of the group's own technical system
	 */
	public DefaultGroupEvaluationStrategy(OptionModelController optionModelController) {
		super(optionModelController);
	}

	/**
	 * Evaluates the members, walks the group's states and adds the reached state to the results.
	 */
	@Override
	public void runEvaluation() {
		// Runs first because the walk's flows are summed up from the members' results.
		this.executeSubEvaluationStrategies();
		TechnicalSystemStateEvaluation tsse = this.walkFromInitialState();
		// A null state means the walk reached no state, and then nothing is added to the results.
		if (tsse != null) {
			this.addStateToResults(tsse);
		}
	}

}
