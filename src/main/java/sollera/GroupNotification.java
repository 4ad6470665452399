/*
 * Carries one change of a group from the GroupController to its observers: a Reason constant that
 * observers switch on, and an optional object whose type the Reason fixes. Both values are set
 * once in the constructor and are only read afterwards.
 */
package sollera;

/**
 * This notification is sent by the {@link GroupController} to its observers.
 * To find out about the Reason a case differentiation can be used.
 * 
 * For some Reason, the notification object could also be an object, which can be obtained by
 * {@link #getNotificationObject()}.
 */
public class GroupNotification {

	/**
	 * The comment on each constant gives the type of the notification object.
	 */
	public enum Reason {
		GroupNew, // *no* Object
		GroupLoaded, // *no* Object
		GroupFileChanged, // File, null if the group has no file
		GroupMemberAdded, // GroupMember
		GroupMemberRemoved, // GroupMember
		GroupMemberUpdated, // GroupMember
		GroupFilterRemove // *no* Object
	}

	private Reason reason;
	private Object notificationObject;

	/**
	 * Constructor of this notification class.
	 * @param reason the reason of the notification
	 * @param notificationObject the object of the notification, may be null
	 */
	public GroupNotification(Reason reason, Object notificationObject) {
		// Neither argument is checked; a null reason would make a switch on getReason() in an
		// observer such as GroupTree throw a NullPointerException.
		this.reason = reason;
		this.notificationObject = notificationObject;
	}

	/**
	 * @return The reason of the notification.
	 */
	public Reason getReason() {
		return reason;
	}

	/**
	 * The notification object depends on the Reason or is null, if there is no object.
	 * @return The notification object.
	 */
	public Object getNotificationObject() {
		return notificationObject;
	}

}
