/*
 * Runs the greedy walk of the base class once on the calling thread and adds the state it reaches
 * as the only result schedule; it has no tool bar elements of its own.
 */
package energy.evaluation;

import energy.OptionModelController;
import energy.optionModel.TechnicalSystemStateEvaluation;

import java.util.Vector;

import javax.swing.JComponent;

/**
 * The default evaluation strategy of a technical system: starting at the initial state, it
 * takes the step with the lowest resulting costs, the first of equal ones, until the end time
 * is reached, no step is left or the evaluation is stopped. The reached state is added to the
 * results.
 */
public class DefaultEvaluationStrategy extends AbstractEvaluationStrategy {

	/**
	 * Constructor of the strategy.
	 * @param optionModelController the controller of the option model to evaluate
	 */
	public DefaultEvaluationStrategy(OptionModelController optionModelController) {
		super(optionModelController);
	}

	@Override
	public Vector<JComponent> getCustomToolBarElements() {
		return null;
	}

	@Override
	public void runEvaluation() {
		TechnicalSystemStateEvaluation tsse = this.walkFromInitialState();
		// Without an initial state nothing is added; the walk has already printed the reason.
		if (tsse != null) {
			this.addStateToResults(tsse);
		}
	}

}
