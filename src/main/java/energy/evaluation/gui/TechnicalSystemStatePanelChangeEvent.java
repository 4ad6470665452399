/*
 * Tells TechnicalSystemStatePanelChangeListener implementations which of the panel's values
 * changed. The panel is the event source, so listeners read it through getSource and cast it.
 */
package energy.evaluation.gui;

import java.util.EventObject;

/**
 * The event that a {@link TechnicalSystemStatePanel} sends to its listeners when a value of its
 * technical system state has changed.
 */
public class TechnicalSystemStatePanelChangeEvent extends EventObject {

	private static final long serialVersionUID = -2468271553934117262L;

	/**
	 * The values of the panel that can change.
	 */
	public enum ValueChanged {
		GlobalTime,
		TechSysStateTypeChanged,
		ConfigID,
		StateID,
		StateTime,
		IOlist
	}

	/**
	 * Set once by the constructor and never checked, so it is whatever the sender passed.
	 */
	private ValueChanged valueChanged;

	/**
	 * Constructor of the event.
	 * @param source the panel whose value has changed
	 * @param valueChanged the kind of value that has changed
	 */
	public TechnicalSystemStatePanelChangeEvent(TechnicalSystemStatePanel source, ValueChanged valueChanged) {
		super(source);
		this.valueChanged = valueChanged;
	}

	/**
	 * @return The kind of value that has changed.
	 */
	public ValueChanged getValueChanged() {
		return valueChanged;
	}

}
