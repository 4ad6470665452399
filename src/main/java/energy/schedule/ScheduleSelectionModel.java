/*
 * Holds the one Schedule currently selected. When built with a controller and with notifications
 * on, it reports each new selection to that controller's observers as a SelectionNotification.
 */
package energy.schedule;

import energy.SelectionNotification;
import energy.optionModel.Schedule;

import java.io.Serializable;

/**
 * The single selection model for Schedule mode.
 * During Schedule mode only one Schedule is possible
 * as selected object at the same time.
 */
public class ScheduleSelectionModel implements Serializable {
 
	private static final long serialVersionUID = 123832639350961587L;
	
	private ScheduleController scheduleController;
	private boolean isDoNotifications;

	private Schedule selectedSchedule;

	/**
	 * Without a controller this instance never sends notifications.
	 */
	public ScheduleSelectionModel() {
		this(null, false);
	}
	public ScheduleSelectionModel(ScheduleController scheduleController) {
		this(scheduleController, true);
	}
	public ScheduleSelectionModel(ScheduleController scheduleController, boolean doControllerNotifications) {
		super();
		this.scheduleController = scheduleController;
		this.isDoNotifications = doControllerNotifications;
	}

	private void notifyObserver(Object selectedObject) {
		if ((scheduleController != null) && (isDoNotifications == true) ) {
			scheduleController.setChangedAndNotifyObservers(new SelectionNotification(selectedObject));
		}
	}
	
	/**
	 * The copy has no controller, so setting its selection, here or later, notifies no observers.
	 */
	public ScheduleSelectionModel getCopy() {
		ScheduleSelectionModel copy = new ScheduleSelectionModel();
		copy.setSelectedSchedule(selectedSchedule);
		return copy;
	}

	public Schedule getSelectedSchedule() {
		return selectedSchedule;
	}
	public void setSelectedSchedule(Schedule selectedSchedule) {
		this.selectedSchedule = selectedSchedule;
		// Observers are notified even when the same schedule or null is set again, because the new
		// value is never compared with the old one.
		notifyObserver(selectedSchedule);
	}
	
}
