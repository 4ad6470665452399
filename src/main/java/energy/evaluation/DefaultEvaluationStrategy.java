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
		TechnicalSystemStateEvaluation tsse = this.getInitialTechnicalSystemStateEvaluation();
		if (tsse == null) {
			this.print(this.getEvaluationProcess().hasConfigurationErrors(), true);
			return;
		}
		long endTime = this.getEvaluationProcess().getEndTime();
		while (this.isStopEvaluation() == false && tsse.getGlobalTime() < endTime) {
			TechnicalSystemStateDeltaEvaluation deltaSelected = null;
			for (TechnicalSystemStateDeltaEvaluation delta : this.getAllDeltaEvaluationsStartingFromTechnicalSystemState(tsse)) {
				if (deltaSelected == null || delta.getTechnicalSystemStateEvaluation().getResultingCosts() < deltaSelected.getTechnicalSystemStateEvaluation().getResultingCosts()) {
					deltaSelected = delta;
				}
			}
			TechnicalSystemStateEvaluation tsseNext = deltaSelected == null ? null : this.getNextTechnicalSystemStateEvaluation(tsse, deltaSelected);
			if (tsseNext == null) {
				break;
			}
			tsse = tsseNext;
		}
		this.addStateToResults(tsse);
	}

}
