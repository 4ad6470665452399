/*
 * Carries a reason and an optional payload from the option model controller to its observers: a
 * receiver switches on getReason() and casts getNotificationObject() to the type named in that
 * reason's constant comment, or expects null where it says no object. Both fields are set once, by
 * the constructor.
 */
package energy;

/**
 * This notification is sent by the OptionModelController to its observers.
 * To find out about the Reason a case differentiation can be used.
 * 
 * For some Reason, the notification object could also be an object, which can be obtained by
 * {@link #getNotificationObject()}. 
 */
public class OptionModelNotification {

	/**
	 * The comment on each constant gives the type of the notification object.
	 */
	public enum Reason {
		TechnicalSystemNew, // *no* Object
		TechnicalSystemLoaded, // *no* Object
		TechnicalSystemFileChanged, // File
		TechnicalInterfaceAdded, // TechnicalInterface
		TechnicalInterfaceEdited, // TechnicalInterface
		TransitionEdited, // StateToStateTransition
		SystemVariablesEdited, // List<SystemVariableDefinition>
		TechnicalSystemEdited, // *no* Object: the system's ID or description
		InterfaceConfigurationEdited, // TechnicalInterfaceConfiguration: added, renamed or removed
		StateEdited // State: added, renamed, described or removed
	}

	private Reason reason;
	private Object notificationObject;

	/**
	 * Constructor of this notification class.
	 * @param reason
	 * @param notificationObject
	 */
	public OptionModelNotification(Reason reason, Object notificationObject) {
		// Nothing is checked here, so a null reason or a payload of another type than the reason
		// names is stored as given.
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
