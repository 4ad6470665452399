/*
 * Holds the one selected group member, or none, and announces every change through the group
 * controller's observers as a SelectionNotification carrying that member.
 */
package sollera;

import energy.SelectionNotification;
import energy.optionModel.GroupMember;

/**
 * The single selection model of a group: one group member (or none) is selected at a time.
 */
public class GroupSelectionModel {

	private GroupController groupController;
	private GroupMember selectedGroupMember;

	/**
	 * Constructor of the selection model.
	 * @param groupController the group controller that notifies the selection to its observers
	 */
	public GroupSelectionModel(GroupController groupController) {
		this.groupController = groupController;
	}

	/**
	 * @return The selected group member, or null.
	 */
	public GroupMember getSelectedGroupMember() {
		return selectedGroupMember;
	}

	/**
	 * Selects the group member (null for none) and notifies the observers of the controller. The
	 * member is stored first, so observers read the new selection.
	 * @param selectedGroupMember the group member to select, may be null
	 */
	public void setSelectedGroupMember(GroupMember selectedGroupMember) {
		this.selectedGroupMember = selectedGroupMember;
		// Notifies on every call, even when the same member is set again, so observers must
		// tolerate repeats; GroupTree skips a path equal to its current selection.
		this.groupController.setChangedAndNotifyObservers(new SelectionNotification(selectedGroupMember));
	}

}
