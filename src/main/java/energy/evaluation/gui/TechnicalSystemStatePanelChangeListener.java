package energy.evaluation.gui;

import java.util.EventListener;

/**
 * The listener for changes of the technical system state of a {@link TechnicalSystemStatePanel}.
 */
public interface TechnicalSystemStatePanelChangeListener extends EventListener {

	/**
	 * Called when a value of the panel's technical system state has changed.
	 * @param event the event that tells which value has changed
	 */
	void stateChanged(TechnicalSystemStatePanelChangeEvent event);

}
