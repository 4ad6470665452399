/*
 * Keeps the current selection of five kinds of option model elements, each in its own field, and
 * reports every setter call to the controller's observers by wrapping the new value in a
 * SelectionNotification. The fields are independent: setting one leaves the others as they are, so
 * a selected state stays selected while the interface configuration changes. Observers get only
 * the newly selected object, not which field it went to, so they have to tell the kind from the
 * object's type.
 */
package energy;

import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.State;
import energy.optionModel.StateTransition;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;

/**
 * The single selection model of the option model: the selected interface configuration,
 * state, state transition, technical interface and energy flow. Each change is sent to the
 * observers of the controller as a {@link SelectionNotification}.
 */
public class SelectionModel {

	/**
	 * The kinds of energy flow that can be defined for a state and an interface.
	 */
	public static enum EnergyFlowType {
		Select,
		General,
		Dynamic,
		Measured
	}

	/**
	 * Used here only to reach the observers through setChangedAndNotifyObservers.
	 */
	private OptionModelController optionModelController;

	private TechnicalInterfaceConfiguration selectedTechnicalInterfaceConfiguration;
	private State selectedState;
	private StateTransition selectedStateTransition;
	private TechnicalInterface selectedTechnicalInterface;
	private AbstractEnergyFlow selectedEnergyFlow;

	/**
	 * Constructor of the selection model.
	 * @param optionModelController the controller whose observers are notified
	 */
	public SelectionModel(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}

	private void notifyObserver(Object selectedObject) {
		// Notifies even when the selection is unchanged or null.
		optionModelController.setChangedAndNotifyObservers(new SelectionNotification(selectedObject));
	}

	public TechnicalInterfaceConfiguration getSelectedTechnicalInterfaceConfiguration() {
		return selectedTechnicalInterfaceConfiguration;
	}
	public void setSelectedTechnicalInterfaceConfiguration(TechnicalInterfaceConfiguration selectedTechnicalInterfaceConfiguration) {
		// The field is assigned before notifying, so an observer that reads the getter while
		// handling the notification finds the new value.
		this.selectedTechnicalInterfaceConfiguration = selectedTechnicalInterfaceConfiguration;
		notifyObserver(selectedTechnicalInterfaceConfiguration);
	}

	public State getSelectedState() {
		return selectedState;
	}
	public void setSelectedState(State selectedState) {
		// A null state is stored and sent like any other value, which lets observers treat it as a
		// cleared selection.
		this.selectedState = selectedState;
		notifyObserver(selectedState);
	}

	public StateTransition getSelectedStateTransition() {
		return selectedStateTransition;
	}
	public void setSelectedStateTransition(StateTransition selectedStateTransition) {
		this.selectedStateTransition = selectedStateTransition;
		notifyObserver(selectedStateTransition);
	}

	public TechnicalInterface getSelectedTechnicalInterface() {
		return selectedTechnicalInterface;
	}
	public void setSelectedTechnicalInterface(TechnicalInterface selectedTechnicalInterface) {
		this.selectedTechnicalInterface = selectedTechnicalInterface;
		notifyObserver(selectedTechnicalInterface);
	}

	public void setSelectedEnergyFlow(AbstractEnergyFlow selectedEnergyFlow) {
		// The same assign-then-notify order as the other setters; the stored flow is kept in this
		// field.
		this.selectedEnergyFlow = selectedEnergyFlow;
		notifyObserver(selectedEnergyFlow);
	}

}
