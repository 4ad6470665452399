/*
 * Holds the object passed to a SelectionModel setter, null included, so that observers can read
 * back exactly what was selected; the field is set once, by the constructor.
 */
package energy;

/**
 * This notification is sent by a selection model through its controller, when an object
 * was selected. The selected object may be null.
 */
public class SelectionNotification {

	private Object selectedObject;

	/**
	 * Constructor of this notification class.
	 * @param selectedObject the newly selected object, may be null
	 */
	public SelectionNotification(Object selectedObject) {
		this.selectedObject = selectedObject;
	}

	/**
	 * @return The newly selected object.
	 */
	public Object getSelectedObject() {
		return selectedObject;
	}

}
