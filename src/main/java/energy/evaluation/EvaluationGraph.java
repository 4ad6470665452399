/*
 * Collects the nodes and edges of evaluated states and builds the text parts from which node keys
 * are formed. addGraphNode stores each node under its key and hands back the first node stored for
 * that key, so callers link edges to one shared node per key. The key texts cover configuration
 * and state, global time, rounded IO variables and rounded storage loads, and values within the
 * same precision step give the same text. Node and edge methods are synchronized because several
 * strategies may fill one graph at once.
 */
package energy.evaluation;

import energy.OptionModelController;
import energy.optionModel.FixedVariable;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemState.StorageLoads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A graph of technical system states: either the states of a system and their transitions
 * (state variability) or the evaluated states of an evaluation and its steps (delta costs).
 * Nodes are stored by their keys, so equal states share one node.
 */
public class EvaluationGraph {

	/**
	 * The intended use of a graph.
	 */
	public enum IntendedUse {
		StateVariability,
		EvaluationByDeltaCosts
	}

	/**
	 * The IO variables that belong to a key.
	 */
	public enum IOListType {
		SetPointValues,
		StateIdentifier
	}

	/**
	 * The storage loads that belong to a key.
	 */
	public enum StorageListType {
		StateIdentifier
	}

	private OptionModelController optionModelController;
	private IntendedUse intendedUse;

	/**
	 * LinkedHashMap keeps insertion order, so getGraphNodes returns nodes in the order they were
	 * first added.
	 */
	private HashMap<Integer, EvaluationGraphNode> graphNodes = new LinkedHashMap<Integer, EvaluationGraphNode>();
	private List<EvaluationGraphEdge> graphEdges = new ArrayList<EvaluationGraphEdge>();
	/**
	 * Filled by callers through the returned map. Interfaces without an entry are left out of the
	 * storage key, so an empty map gives the key text "[]".
	 */
	private HashMap<String, Double> stateIdentifierPrecisionHashStorageLoad = new HashMap<String, Double>();

	/**
	 * Constructor of an empty graph.
	 * @param optionModelController the controller of the option model, may be null
	 * @param intendedUse the intended use of the graph
	 */
	public EvaluationGraph(OptionModelController optionModelController, IntendedUse intendedUse) {
		this.optionModelController = optionModelController;
		this.intendedUse = intendedUse;
	}

	public IntendedUse getIntendedUse() {
		return intendedUse;
	}

	/**
	 * Adds the node, unless a node with the same key is already there.
	 * @return The node stored for the key of the given node.
	 */
	public synchronized EvaluationGraphNode addGraphNode(EvaluationGraphNode graphNode) {
		// The lookup and the put happen under the same lock, so two threads adding equal nodes can
		// not both store their own.
		EvaluationGraphNode existing = graphNodes.get(graphNode.getGraphNodeKey());
		if (existing != null) {
			return existing;
		}
		graphNodes.put(graphNode.getGraphNodeKey(), graphNode);
		return graphNode;
	}

	/**
	 * Adds the edge between two nodes of this graph.
	 */
	public synchronized void addGraphEdge(EvaluationGraphEdge graphEdge) {
		graphEdges.add(graphEdge);
	}

	/**
	 * @return A copy of the list of nodes.
	 */
	public synchronized List<EvaluationGraphNode> getGraphNodes() {
		// Copies are returned so that callers can iterate while other threads keep adding.
		return new ArrayList<EvaluationGraphNode>(graphNodes.values());
	}

	/**
	 * @return A copy of the list of edges.
	 */
	public synchronized List<EvaluationGraphEdge> getGraphEdges() {
		return new ArrayList<EvaluationGraphEdge>(graphEdges);
	}

	/**
	 * @return The key text of the interface configuration and the state.
	 */
	public String getKeyStringBaseConfiguration(TechnicalSystemState tss) {
		return "[" + tss.getConfigID() + "|" + tss.getStateID() + "]";
	}

	/**
	 * @return The key text of the global time.
	 */
	public String getKeyStringGlobalTime(TechnicalSystemState tss) {
		return "[" + tss.getGlobalTime() + "]";
	}

	/**
	 * @return The key text of the set point or state identifier variables of the IO list, ordered by their IDs.
	 */
	public String getKeyStringIOList(TechnicalSystemState tss, IOListType ioListType) {
		List<FixedVariable> ioList = new ArrayList<FixedVariable>(tss.getIOlist());
		// Sorting by ID makes the key independent of the order of the IO list. The list is copied
		// first, so the state itself stays unsorted.
		ioList.sort(TechnicalSystemStateHelper.getComparatorFixedVariable());
		StringBuffer keyBuffer = new StringBuffer("[");
		for (FixedVariable fixedVariable : ioList) {
			SystemVariableDefinition svd = getSystemVariableDefinition(fixedVariable.getVariableID());
			// Variables without a definition add nothing to the key, and neither does any variable
			// when no controller is set.
			if (svd == null) continue;
			if (ioListType == IOListType.SetPointValues && svd.isSetPoint()) {
				// Set points are taken at full value, because a precision of 0 leaves a number
				// unchanged.
				keyBuffer.append(fixedVariable.getVariableID() + "=" + getValue(fixedVariable, 0) + ";");
			} else if (ioListType == IOListType.StateIdentifier && svd.isStateIdentifier()) {
				// Definitions other than integer or double keep precision 0, so their values are
				// not rounded.
				double precision = 0;
				if (svd instanceof SystemVariableDefinitionInteger) {
					precision = ((SystemVariableDefinitionInteger) svd).getStateIdentifierPrecision();
				} else if (svd instanceof SystemVariableDefinitionDouble) {
					precision = ((SystemVariableDefinitionDouble) svd).getStateIdentifierPrecision();
				}
				keyBuffer.append(fixedVariable.getVariableID() + "=" + getValue(fixedVariable, precision) + ";");
			}
		}
		return keyBuffer.append("]").toString();
	}

	/**
	 * @return The precisions of the storage loads, by interface ID, that identify a state.
	 */
	public HashMap<String, Double> getStateIdentifierPrecisionHashStorageLoad() {
		return stateIdentifierPrecisionHashStorageLoad;
	}

	/**
	 * @return The key text of the storage loads that have a precision, rounded to it.
	 */
	public String getKeyStringStorageLoads(TechnicalSystemState tss, StorageListType storageListType) {
		StringBuffer keyBuffer = new StringBuffer("[");
		for (StorageLoads storageLoads : tss.getStorageLoads()) {
			Double precision = stateIdentifierPrecisionHashStorageLoad.get(storageLoads.getInterfaceID());
			if (precision != null && storageLoads.getStorageLoad() != null) {
				keyBuffer.append(storageLoads.getInterfaceID() + "=" + round(storageLoads.getStorageLoad().getValue(), precision) + ";");
			}
		}
		return keyBuffer.append("]").toString();
	}

	private SystemVariableDefinition getSystemVariableDefinition(String variableID) {
		if (optionModelController == null) return null;
		return optionModelController.getSystemVariableDefinition(optionModelController.getTechnicalSystem().getSystemVariables(), variableID);
	}

	private Object getValue(FixedVariable fixedVariable, double precision) {
		Object value = OptionModelController.getFixedVariableValue(fixedVariable);
		if (value instanceof Number) return round(((Number) value).doubleValue(), precision);
		return value;
	}

	/**
	 * Rounds a value to a multiple of the precision; a precision of 0 or less keeps the value.
	 */
	private double round(double value, double precision) {
		if (precision <= 0) return value;
		// For example, value 12.34 with precision 0.5: 12.34 / 0.5 = 24.68, which rounds to 25,
		// and times 0.5 gives 12.5. Every value from 12.25 up to just below 12.75 gives the same
		// key part.
		return Math.round(value / precision) * precision;
	}

}
