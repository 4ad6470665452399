/*
 * Models one edge of an evaluation graph: it links a source node to a destination node and carries
 * a TechnicalSystemState, plus a delta evaluation when built from one. Its integer key is built
 * lazily from the owning graph's intended use and cached until resetGraphEdgeKey clears it. In
 * StateVariability use the key comes from the state's configuration and set points; in
 * EvaluationByDeltaCosts use it comes from the two node keys.
 */
package energy.evaluation;

import energy.optionModel.TechnicalSystemState;

public class EvaluationGraphEdge {
    private EvaluationGraph evaluationGraph;

    private EvaluationGraphNode sourceNode;
    private EvaluationGraphNode destinNode;

    /**
     * Null means the key has not been computed yet, and resetGraphEdgeKey puts it back to null so
     * the next getGraphEdgeKey call rebuilds it.
     */
    private Integer uniqueGraphEdgeKey = null;

    private TechnicalSystemState technicalSystemState;
    private TechnicalSystemStateDeltaEvaluation technicalSystemStateDeltaEvaluation;

    /**
     * Source and destination stay null here; the StateVariability key never reads them.
     */
    public EvaluationGraphEdge(EvaluationGraph evaluationGraph, TechnicalSystemState technicalSystemState) {
        this.evaluationGraph = evaluationGraph;
        
        this.setTechnicalSystemState(technicalSystemState);
    }

    /**
     * The edge's state is taken from the delta evaluation, so deltaEvaluation must be non-null.
     */
    public EvaluationGraphEdge(EvaluationGraph evaluationGraph, EvaluationGraphNode sourceNode, EvaluationGraphNode destinNode, TechnicalSystemStateDeltaEvaluation deltaEvaluation) {
        this.evaluationGraph = evaluationGraph;

        this.sourceNode = sourceNode;
        this.destinNode = destinNode;

        this.setTechnicalSystemStateDeltaEvaluation(deltaEvaluation);
        this.setTechnicalSystemState(deltaEvaluation.getTechnicalSystemStateEvaluation());
    }

    /**
     * The edge has no use of its own, so its key scheme follows whatever the owning graph
     * currently reports.
     */
    public EvaluationGraph.IntendedUse getIntendedUse() {
        return evaluationGraph.getIntendedUse();
    }

    /**
     * Replacing the state does not clear the cached key; call resetGraphEdgeKey if the key must
     * follow the new state.
     */
    public void setTechnicalSystemState(TechnicalSystemState technicalSystemState) {
        this.technicalSystemState = technicalSystemState;
    }

    public TechnicalSystemState getTechnicalSystemState() {
        return this.technicalSystemState;
    }

    public void setTechnicalSystemStateDeltaEvaluation(TechnicalSystemStateDeltaEvaluation technicalSystemStateDeltaEvaluation) {
        this.technicalSystemStateDeltaEvaluation = technicalSystemStateDeltaEvaluation;
    }

    public TechnicalSystemStateDeltaEvaluation getTechnicalSystemStateDeltaEvaluation() {
        return this.technicalSystemStateDeltaEvaluation;
    }

    public EvaluationGraphNode getSourceGraphNode() {
        return this.sourceNode;
    }

    public EvaluationGraphNode getDestinationGraphNode() {
        return this.destinNode;
    }

    public void resetGraphEdgeKey() {
        uniqueGraphEdgeKey = null;
    }

    public int getGraphEdgeKey() {
        // The key is computed once and cached. With no state set, nothing is computed here and
        // the key is -1, as for a node without a state.
        if (uniqueGraphEdgeKey == null && this.getTechnicalSystemState() != null) {
            // materialize key
            StringBuffer keyBuffer = new StringBuffer();

            switch (this.getIntendedUse()) {
            case StateVariability:
                // Global time and the graph nodes are left out, so edges with equal configuration
                // and set points get equal keys.
                keyBuffer.append(this.evaluationGraph.getKeyStringBaseConfiguration(this.getTechnicalSystemState()));
                keyBuffer.append(this.evaluationGraph.getKeyStringIOList(this.getTechnicalSystemState(), EvaluationGraph.IOListType.SetPointValues));
                uniqueGraphEdgeKey = keyBuffer.toString().hashCode();

                break;

            case EvaluationByDeltaCosts:
                // the edge key is derived from the keys of its source and destination nodes
                keyBuffer.append(this.getSourceGraphNode().getGraphNodeKey() + ";");
                // Source key comes first, so an edge from node key 12 to 34 hashes "12;34" while
                // the reverse edge hashes "34;12".
                keyBuffer.append(this.getDestinationGraphNode().getGraphNodeKey());
                // String.hashCode can collide, so equal keys do not prove equal node pairs.
                uniqueGraphEdgeKey = keyBuffer.toString().hashCode();

                break;

            // The cache stays null, so -1 is returned and the key is tried again on the next call.
            default:
                break;
            }
        }

        return uniqueGraphEdgeKey == null ? -1 : uniqueGraphEdgeKey;
    }

}
