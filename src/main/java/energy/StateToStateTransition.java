/*
 * Used as the notification object for the TransitionEdited reason, carrying a transition together
 * with the state it starts from; both references are set once in the constructor and kept as
 * given.
 */
package energy;

import energy.optionModel.State;
import energy.optionModel.StateTransition;

/**
 * Pairs a source state with one of its transitions, so that the edited edge can be identified.
 */
public class StateToStateTransition {

	private State sourceState;
	private StateTransition stateTransition;

	/**
	 * Constructor of this class.
	 * @param sourceState the state the transition starts from
	 * @param stateTransition the transition
	 */
	public StateToStateTransition(State sourceState, StateTransition stateTransition) {
		this.sourceState = sourceState;
		this.stateTransition = stateTransition;
	}

}
