/*
 * Pairs an option model controller, which may be null, with one technical system state, and keeps
 * both as the constructor was given them.
 */
package energy.evaluation;

import energy.OptionModelController;
import energy.optionModel.TechnicalSystemState;

/**
 * Holds a state of a state variability graph together with the controller of its option model,
 * so that the state can be evaluated.
 */
public class StateEvaluator {

	/**
	 * Set once by the constructor; nothing in this class replaces it.
	 */
	private OptionModelController optionModelController;
	private TechnicalSystemState technicalSystemState;

	/**
	 * Constructor of the state evaluator.
	 * @param optionModelController the controller of the option model, may be null
	 * @param technicalSystemState the state to evaluate
	 */
	public StateEvaluator(OptionModelController optionModelController, TechnicalSystemState technicalSystemState) {
		this.optionModelController = optionModelController;
		this.technicalSystemState = technicalSystemState;
	}

}
