/*
 * Callbacks that receive an evaluation's executed flag and the adding, removing or clearing of
 * result schedules.
 */
package energy.evaluation;

import energy.optionModel.Schedule;

public interface EvaluationProcessListener {
    void setEvaluationExecuted(boolean bEvaluationExecuted);

    void addEvaluationResult(Schedule evaluationResult);

    void removeEvaluationResult(Schedule evaluationResult);

    void resetEvaluationResults();
}
