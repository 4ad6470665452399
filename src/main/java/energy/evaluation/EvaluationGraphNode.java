/*
 * Holds one node of an evaluation graph: a TechnicalSystemState, a drawing position and a cached
 * integer key built from the state according to the graph's intended use. Replacing the state
 * clears the key and, in StateVariability use, attaches a fresh StateEvaluator for it. setLockNode
 * gives a per-node lock that only the owning thread can change while it is held.
 */
package energy.evaluation;

import energy.OptionModelController;
import energy.optionModel.TechnicalSystemState;

import java.awt.geom.Point2D;
import java.util.Collections;

public class EvaluationGraphNode {
    /**
     * Set only by the three-argument constructor and handed to each new StateEvaluator; it stays
     * null for nodes built with the graph alone.
     */
    private OptionModelController optionModelController;

    private EvaluationGraph evaluationGraph;

    private TechnicalSystemState technicalSystemState;
    private Point2D position;
    /**
     * Null means not computed; cleared whenever the state is replaced.
     */
    private Integer uniqueGraphNodeKey = null;
    private StateEvaluator stateEvaluator;

    private boolean lockNode;
    /**
     * Non-null only while the node is locked, and then names the thread that locked it.
     */
    private Thread lockOwnerThread;

    /**
     * Without a state such a node has no evaluator and its key is -1.
     */
    public EvaluationGraphNode(EvaluationGraph evaluationGraph) {
        this.evaluationGraph = evaluationGraph;

        this.setPosition(new Point2D.Double(50, 50));
    }

    /**
     * The graph and controller are assigned before the state, because setTechnicalSystemState
     * reads the intended use from the graph and passes the controller to a new StateEvaluator.
     */
    public EvaluationGraphNode(OptionModelController optionModelController, EvaluationGraph evaluationGraph, TechnicalSystemState technicalSystemState) {
        this.optionModelController = optionModelController;

        this.evaluationGraph = evaluationGraph;

        this.setPosition(new Point2D.Double(50, 50));

        this.setTechnicalSystemState(technicalSystemState);
    }

    public EvaluationGraph getEvaluationGraph() {
        return evaluationGraph;
    }

    public EvaluationGraph.IntendedUse getIntendedUse() {
        return evaluationGraph.getIntendedUse();
    }

    public boolean isLockNode() {
        return lockNode;
    }

    /**
     * Any thread may lock an unowned node; while locked, only the owner may lock or unlock it.
     * Example: thread A locks and becomes owner, thread B then gets false, A unlocks and the owner
     * is cleared, after which B's call succeeds.
     */
    public synchronized boolean setLockNode(boolean doLockNode, Thread lockOwner) {
        if (lockOwnerThread != null && lockOwnerThread != lockOwner) {
            return false;
        } else {
            // check if the node has been already locked by requesting thread
            // check if the node has no lock owner thread linked
            lockNode = doLockNode;
            if (lockNode == true) {
                lockOwnerThread = lockOwner;
            } else {
                lockOwnerThread = null;
            }
            return true;
        }
    }

    public void setTechnicalSystemState(TechnicalSystemState technicalSystemState) {
        this.technicalSystemState = technicalSystemState;

        // other issues recomputation (resetting attributes)
        this.resetGraphNodeKey();

        // if there is a new state, put it up to a variable evaluation
        if (this.technicalSystemState == null) {
            this.setStateEvaluator(null);
        } else {
            // In any other use no evaluator is created, and an evaluator set earlier is left as it
            // is.
            if (getIntendedUse() == EvaluationGraph.IntendedUse.StateVariability)
                this.setStateEvaluator(new StateEvaluator(optionModelController, this.technicalSystemState));
        }
    }

    public TechnicalSystemState getTechnicalSystemState() {
        return this.technicalSystemState;
    }

    /**
     * Private, so the key is only invalidated through setTechnicalSystemState.
     */
    private void resetGraphNodeKey() {
        uniqueGraphNodeKey = null;
    }

    public int getGraphNodeKey() {
        if (uniqueGraphNodeKey == null) {
            // The result, including -1, is cached, so a later change of the graph's intended use
            // does not alter an already computed key.
            if (getIntendedUse() != null && getTechnicalSystemState() != null) {
                // we have a state available, listing may not be ordered yet
                Collections.sort(getTechnicalSystemState().getIOlist(), TechnicalSystemStateHelper.getComparatorFixedVariable());

                // materialize key
                StringBuffer keyBuffer = new StringBuffer();

                // The IO list was sorted just before, so the key string does not depend on the
                // order in which IO entries were added.
                switch (getIntendedUse()) {
                case StateVariability:
                    // global time is irrelevant
                    keyBuffer.append(evaluationGraph.getKeyStringBaseConfiguration(getTechnicalSystemState()));
                    keyBuffer.append(evaluationGraph.getKeyStringIOList(getTechnicalSystemState(), EvaluationGraph.IOListType.SetPointValues));
                    uniqueGraphNodeKey = keyBuffer.toString().hashCode();
                    break;

                // Global time is part of this key, so the same configuration at two different
                // times gives two different nodes.
                case EvaluationByDeltaCosts:
                    keyBuffer.append(evaluationGraph.getKeyStringGlobalTime(getTechnicalSystemState()));
                    keyBuffer.append(evaluationGraph.getKeyStringBaseConfiguration(getTechnicalSystemState()));
                    keyBuffer.append(evaluationGraph.getKeyStringIOList(getTechnicalSystemState(), EvaluationGraph.IOListType.StateIdentifier));
                    // Storage loads add to the key only when the graph holds storage precision
                    // entries.
                    if (evaluationGraph.getStateIdentifierPrecisionHashStorageLoad().size() > 0)
                        keyBuffer.append(evaluationGraph.getKeyStringStorageLoads(getTechnicalSystemState(), EvaluationGraph.StorageListType.StateIdentifier));
                    uniqueGraphNodeKey = keyBuffer.toString().hashCode();
                    break;

                default:
                    break;
                }
            } else {
                uniqueGraphNodeKey = -1;
            }
        }

        return uniqueGraphNodeKey;
    }

    /**
     * The point is stored as given; changing it later moves the node.
     */
    public void setPosition(Point2D point2d) {
        position = point2d;
    }

    public Point2D getPosition() {
        return position;
    }

    public void setStateEvaluator(StateEvaluator newStateEvaluator) {
        stateEvaluator = newStateEvaluator;
    }

    public StateEvaluator getStateEvaluator() {
        return this.stateEvaluator;
    }
}
