/*
 * Runs one evaluation strategy on a thread of its own. run creates the strategy through the
 * controller, either the default one or one named by class, binds it to this thread and executes
 * it, recording wall-clock start and end times. The evaluation process is told the thread has
 * finished at the end of run, even when no strategy could be created or the evaluation threw an
 * exception.
 */
package energy.evaluation;

import energy.OptionModelController;

public class EvaluationThread extends Thread {
    private OptionModelController optionModelController;
    private EvaluationProcess evaluationProcess;

    /**
     * Null or empty selects the controller's default strategy.
     */
    private String strategyClass;
    private AbstractEvaluationStrategy evaluationStrategy;

    /**
     * True only while executeEvaluation is running.
     */
    private boolean running = false;

    /**
     * Wall-clock milliseconds; both stay zero until run sets them.
     */
    private long calculationStart;
    private long calculationEnd;

    public EvaluationThread(OptionModelController optionModelController, EvaluationProcess evaluationProcess) {
        this.evaluationProcess = evaluationProcess;
        this.optionModelController = optionModelController;
    }

    public EvaluationThread(OptionModelController optionModelController, EvaluationProcess evaluationProcess, String strategyClass) {
        this.evaluationProcess = evaluationProcess;
        this.optionModelController = optionModelController;
        this.strategyClass = strategyClass;
    }

    @Override
    public void run() {
        if (strategyClass == null || strategyClass.equalsIgnoreCase("")) {
            // use the default strategy, if no strategy is explicitly specified
            evaluationStrategy = optionModelController.createEvaluationStrategy();
        } else {
            evaluationStrategy = optionModelController.createEvaluationStrategy(strategyClass);
        }

        // With no strategy, nothing runs and both times stay zero, but the process is still
        // notified below.
        if (evaluationStrategy != null) {
            calculationStart = System.currentTimeMillis();
            try {
                this.setRunning(true);

                // The strategy is given this thread before it starts, so it can reach the thread
                // while the evaluation runs.
                evaluationStrategy.setEvaluationThread(this);
                evaluationStrategy.executeEvaluation();
            } catch (Exception ex) {
                System.err.println("Error in Thread '" + this.getName() + "'");
                ex.printStackTrace();
            } finally {
                this.setRunning(false);
            }
            calculationEnd = System.currentTimeMillis();
        }

        evaluationProcess.setEvaluationThreadFinished(this);
    }

    public boolean isRunning() {
        return running;
    }

    private void setRunning(boolean theRunning) {
        this.running = theRunning;
    }

    /**
     * Does nothing until run has created the strategy.
     */
    public void stopEvaluation() {
        if (evaluationStrategy != null)
            evaluationStrategy.stopEvaluation();
    }

    /**
     * While running it reports the time so far; example: start 1000 and now 1750 give 750, and
     * once end is 2500 it gives 1500.
     */
    public long getExecutionTime() {
        if (calculationEnd == 0)
            return System.currentTimeMillis() - calculationStart;
        else
            return calculationEnd - calculationStart;
    }
}
