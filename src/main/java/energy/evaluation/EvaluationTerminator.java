/*
 * Stops an EvaluationThread in escalating steps on a thread of its own: it asks the running
 * strategy to stop, waits, interrupts the thread if it is not yet marked interrupted, waits a
 * quarter as long, and stops it outright if it is still alive. It then reports the thread as
 * finished to the evaluation process.
 */
package energy.evaluation;

public class EvaluationTerminator extends Thread {
    private EvaluationProcess evaluationProcess;
    private EvaluationThread evalThread;
    private long sleepTimeMillis;

    public EvaluationTerminator(EvaluationProcess evaluationProcess, EvaluationThread evalThreadToKill, long sleepTimeMillis) {
        this.evaluationProcess = evaluationProcess;
        this.evalThread = evalThreadToKill;
        this.sleepTimeMillis = sleepTimeMillis;
        
        this.setName("Terminator_of_" + this.evalThread.getName());
    }

    @Override
    public void run() {
        try {
            // tell evaluation thread to stop it's evaluation
            evalThread.stopEvaluation();
            Thread.sleep(sleepTimeMillis);
            // Example: with sleepTimeMillis 2000, the interrupt comes 2000 ms after the stop
            // request and the hard stop 500 ms after that.
            if (!evalThread.isInterrupted()) {
                // interrupt the thread
                evalThread.interrupt();
                Thread.sleep(sleepTimeMillis / 4);
                if (evalThread.isAlive()) {
                    // finally kill the thread
                    evalThread.stop();
                    System.err.println("Killed " + evalThread.getName());
                }
            }
            // EvaluationThread.run also calls setEvaluationThreadFinished on exit, so the process
            // can hear about the same thread from both places.
            evaluationProcess.setEvaluationThreadFinished(evalThread);
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }
}
