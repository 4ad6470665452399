package energy.schedule;

/**
 * This notification is sent by the ScheduleController to its observers.
 * To find out about the Reason a case differentiation can be used.
 * 
 * For some Reason, the notification object could also be an object, which can be obtained by
 * {@link #getNotificationObject()}. 
 */
public class ScheduleNotification {
	
	/**
	 * The comment on each constant gives the type of the notification object, which observers cast
	 * to accordingly.
	 */
	public enum Reason {
		ScheduleListNew, // *no* Object
		ScheduleListLoaded, // *no* Object
		ScheduleListFileChanged, // File
		ErrorStateChanged // Boolean, true or false, if errors occured
	}
	
	private Reason reason; 
	private Object notificationObject;

	/**
	 * Constructor of this notification class.
	 * @param reason
	 * @param notificationObject
	 */
	public ScheduleNotification(Reason reason, Object notificationObject) {
		// No checks are made; reason and object may both be null.
		super();
		this.reason = reason;
		this.notificationObject = notificationObject;
	}
	public Reason getReason() {
		return reason;
	}
	/**
	 * The notification object depends on the Reason 
	 * or is null, if there is no object.
	 * @return The notification object.
	 */
	public Object getNotificationObject() {
		return notificationObject;
	}
	
}
