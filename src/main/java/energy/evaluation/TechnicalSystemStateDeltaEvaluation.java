/*
 * Wraps the evaluated state that a step leads to. The state the step starts from is reached
 * through that evaluation's parent and is not stored here.
 */
package energy.evaluation;

import energy.optionModel.TechnicalSystemStateEvaluation;

/**
 * One possible step from a technical system state: the evaluated state that the step leads to,
 * whose parent is the state the step starts from.
 */
public class TechnicalSystemStateDeltaEvaluation {

	/**
	 * Set only by the constructor, so a step always leads to the same evaluation.
	 */
	private TechnicalSystemStateEvaluation technicalSystemStateEvaluation;

	/**
	 * Constructor of a step.
	 * @param technicalSystemStateEvaluation the evaluated state that the step leads to
	 */
	public TechnicalSystemStateDeltaEvaluation(TechnicalSystemStateEvaluation technicalSystemStateEvaluation) {
		this.technicalSystemStateEvaluation = technicalSystemStateEvaluation;
	}

	/**
	 * @return The evaluated state that the step leads to.
	 */
	public TechnicalSystemStateEvaluation getTechnicalSystemStateEvaluation() {
		return technicalSystemStateEvaluation;
	}

}
