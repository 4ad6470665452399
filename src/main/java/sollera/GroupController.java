/*
 * Maintains a group of technical systems: the group data, a controller for the group's own system,
 * a tree of the members with their controllers, the selected member, the file, and a snapshot used
 * to detect changes. Members are added, copied and removed here, keeping the group's member list
 * and the tree in the same order, and the interfaces of the group's system are then recalculated.
 * As observer of the member controllers, it writes replaced data objects back into the members and
 * passes changes on as GroupNotifications, mirroring nested groups' additions and removals into
 * its own tree.
 */
package sollera;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.optionModel.GroupMember;
import energy.optionModel.ScheduleList;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystem;
import energy.optionModel.TechnicalSystemGroup;
import energy.optionModel.persistence.SerialClone;

import sollera.GroupNotification.Reason;
import sollera.calculation.GroupCalculation;
import sollera.calculation.UpdateTechnicalInterfaceTreeAction;
import sollera.evaluation.AbstractGroupEvaluationStrategy;
import sollera.persistence.ScheduleListConverter;
import sollera.persistence.TechnicalSystemGroup_StorageHandler;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.Enumeration;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * This class is the controller of a group of technical systems. It maintains the
 * {@link TechnicalSystemGroup}, the controller of the group's own technical system, the tree of
 * the group members with their controllers, the selection and the file of the group.
 * Changes inside the members reach this controller as their observer and are passed on as
 * {@link GroupNotification}s.
 */
@SuppressWarnings("deprecation")
public class GroupController extends Observable implements Observer {

	/**
	 * The kinds of systems a group member can control.
	 */
	public enum GroupMemberType {
		TechnicalSystem,
		TechnicalSystemSchedule,
		TechnicalSystemGroup
	}

	/**
	 * Kept only to hand on to the option model controllers created here.
	 */
	private Object ontologyHelper;
	private GlobalInfo globalInfo;

	private TechnicalSystemGroup technicalSystemGroup;
	private OptionModelController groupOptionModelController;
	private GroupTreeModel groupTreeModel;
	private GroupSelectionModel selectionModel;

	/**
	 * Null until a file is chosen or loaded; new groups start without one.
	 */
	private File currentFile;
	/**
	 * Base64 snapshot of the group, taken when the group was set or created or after a successful
	 * save; hasGroupChanged compares against it.
	 */
	private String groupReminder;

	/**
	 * Default constructor, the global data object is created on demand.
	 */
	public GroupController() {
	}

	/**
	 * Constructor with the ontology helper of the hosting platform and a given global data object.
	 * 
	 * @param ontologyHelper the ontology helper of the hosting platform, handed on only
	 * @param globalInfo the global model data, received from the application controller
	 */
	public GroupController(Object ontologyHelper, GlobalInfo globalInfo) {
		this.ontologyHelper = ontologyHelper;
		this.globalInfo = globalInfo;
	}

	/**
	 * Sets the changed flag and notifies the observers of this controller.
	 * @param notification the notification
	 */
	public void setChangedAndNotifyObservers(Object notification) {
		// Observable notifies nobody unless its changed flag is set first, so every notification
		// here goes through this pair.
		setChanged();
		notifyObservers(notification);
	}

	/**
	 * @return The ontology helper of the hosting platform, shared with the member controllers.
	 */
	public Object getOntologyHelper() {
		return ontologyHelper;
	}

	/**
	 * @return The common global data object.
	 */
	public GlobalInfo getGlobalInfo() {
		if (globalInfo == null) {
			globalInfo = new GlobalInfo();
		}
		return globalInfo;
	}

	/**
	 * @return The single selection model of the group.
	 */
	public GroupSelectionModel getSelectionModel() {
		if (selectionModel == null) {
			selectionModel = new GroupSelectionModel(this);
		}
		return selectionModel;
	}

	/**
	 * @return The tree of the group members; its root node stays the same for the life of this controller.
	 */
	public GroupTreeModel getGroupTreeModel() {
		if (groupTreeModel == null) {
			groupTreeModel = new GroupTreeModel(this);
		}
		return groupTreeModel;
	}

	/**
	 * @return The controller of the group's own technical system, one instance for the life of
	 * this controller; it knows this group controller.
	 */
	public OptionModelController getGroupOptionModelController() {
		if (groupOptionModelController == null) {
			// The field is assigned before the group is requested, because a missing group is
			// created through setTechnicalSystemGroup, which calls this method again; that call
			// then gets this same controller instead of recursing.
			groupOptionModelController = new OptionModelController(this.getOntologyHelper(), this.getGlobalInfo());
			groupOptionModelController.setGroupController(this);
			groupOptionModelController.setTechnicalSystem(this.getTechnicalSystemGroup().getTechnicalSystem());
			// This controller observes it so that a replaced system is written back into the
			// group.
			groupOptionModelController.addObserver(this);
		}
		return groupOptionModelController;
	}

	/**
	 * @return The edited group, a new one if none was set.
	 */
	public TechnicalSystemGroup getTechnicalSystemGroup() {
		if (technicalSystemGroup == null) {
			// Goes through the setter, so the tree, the system controller and the change snapshot
			// are set up for the new group too.
			this.setTechnicalSystemGroup(this.createTechnicalSystemGroup());
		}
		return technicalSystemGroup;
	}

	/**
	 * Sets the group: its own technical system goes to the group's option model controller, the
	 * tree of the members is built anew, their schedule lists are converted to tree form and
	 * the group counts as unchanged.
	 * @param technicalSystemGroup the group
	 */
	public void setTechnicalSystemGroup(TechnicalSystemGroup technicalSystemGroup) {
		// The field is set first because the calls below work on this controller's current group.
		this.technicalSystemGroup = technicalSystemGroup;
		this.getGroupOptionModelController().setTechnicalSystem(technicalSystemGroup.getTechnicalSystem());
		this.getGroupTreeModel().setGroupMembers(technicalSystemGroup.getGroupMembers());
		new ScheduleListConverter(this).convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
		// The snapshot is taken last, after the schedule lists are converted, so a freshly set
		// group does not count as changed.
		this.setGroupReminder();
	}

	/**
	 * Creates a new group whose own system (new as the editor makes one) uses the {@link GroupCalculation} and has one interface
	 * configuration for the interfaces of the members' energy carriers.
	 */
	private TechnicalSystemGroup createTechnicalSystemGroup() {
		TechnicalInterfaceConfiguration tic = new TechnicalInterfaceConfiguration();
		tic.setConfigID("Group");
		// A throwaway controller only supplies a default technical system.
		TechnicalSystem technicalSystem = new OptionModelController().getTechnicalSystem();
		technicalSystem.setSystemID("Technical System Group");
		technicalSystem.setCalculationClass(GroupCalculation.class.getName());
		technicalSystem.getInterfaceConfigurations().add(tic);
		TechnicalSystemGroup tsg = new TechnicalSystemGroup();
		tsg.setTechnicalSystem(technicalSystem);
		return tsg;
	}

	/**
	 * Returns the kind of system the group member controls.
	 * @param groupMember the group member
	 * @return the member type or null, if it controls no system
	 */
	public GroupMemberType getGroupMemberType(GroupMember groupMember) {
		GroupMember.ControlledSystem controlledSystem = groupMember.getControlledSystem();
		// The parts are checked in this order and the first one set wins, e.g. a member with both
		// a system and a schedule list counts as TechnicalSystem.
		if (controlledSystem.getTechnicalSystem() != null) {
			return GroupMemberType.TechnicalSystem;
		} else if (controlledSystem.getTechnicalSystemSchedules() != null) {
			return GroupMemberType.TechnicalSystemSchedule;
		} else if (controlledSystem.getTechnicalSystemGroup() != null) {
			return GroupMemberType.TechnicalSystemGroup;
		}
		return null;
	}

	/**
	 * Returns the panel of the group member (MainPanel, ScheduleMainPanel or GroupMainPanel), built on first request.
	 * @param groupMember the group member
	 * @return the visualisation
	 */
	public Component getVisualisation(GroupMember groupMember) {
		return this.getGroupTreeModel().getGroupTreeNodeObject(groupMember).getGroupMemberVisualisation();
	}

	/**
	 * Selects the first state of the group's own system and the first group member, if any.
	 */
	public void setInitialSelection() {
		this.getGroupOptionModelController().setInitialSelection();
		// Only a direct member is selected; an empty group leaves the member selection as it is.
		if (this.getTechnicalSystemGroup().getGroupMembers().size() > 0) {
			this.getSelectionModel().setSelectedGroupMember(this.getTechnicalSystemGroup().getGroupMembers().get(0));
		}
	}

	/**
	 * @return true, if the group's own system or the system of any member (nested ones too) has configuration errors.
	 */
	public boolean hasConfigurationErrors() {
		boolean errors = this.getGroupOptionModelController().hasConfigurationErrors();
		Enumeration<TreeNode> nodes = this.getGroupTreeModel().getRootNode().preorderEnumeration();
		// The preorder walk starts with the root, which stands for the group itself and holds no
		// member, so it is skipped; nested members follow under their group's node.
		nodes.nextElement();
		while (nodes.hasMoreElements()) {
			GroupTreeNodeObject gtno = (GroupTreeNodeObject) ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject();
			switch (gtno.getGroupMemberType()) {
			case TechnicalSystem:
				// The non-short-circuit |= asks every member's controller, even after an error has
				// been found.
				errors |= gtno.getGroupMemberOptionModelController().hasConfigurationErrors();
				break;
			case TechnicalSystemSchedule:
				errors |= gtno.getGroupMemberScheduleController().hasConfigurationErrors();
				break;
			case TechnicalSystemGroup:
				// A nested group is checked here by its own system; its members come up as
				// separate nodes of the walk.
				errors |= gtno.getGroupMemberGroupController().getGroupOptionModelController().hasConfigurationErrors();
				break;
			}
		}
		return errors;
	}

	// ----------------------------------------------------------------------------------------
	// --- Members ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * Adds a member with a new technical system (as the editor makes one) to the group.
	 * @return the new group member
	 */
	public GroupMember addTechnicalSystem() {
		TechnicalSystem technicalSystem = new OptionModelController().getTechnicalSystem();
		technicalSystem.setSystemID("Technical System");
		GroupMember.ControlledSystem controlledSystem = new GroupMember.ControlledSystem();
		controlledSystem.setTechnicalSystem(technicalSystem);
		return this.addGroupMember(controlledSystem);
	}

	/**
	 * Adds a member with a new schedule list to the group.
	 * @return the new group member
	 */
	public GroupMember addScheduleList() {
		ScheduleList scheduleList = new ScheduleList();
		scheduleList.setSystemID("Schedule List");
		GroupMember.ControlledSystem controlledSystem = new GroupMember.ControlledSystem();
		controlledSystem.setTechnicalSystemSchedules(scheduleList);
		return this.addGroupMember(controlledSystem);
	}

	/**
	 * Adds a member with a new, nested group to the group.
	 * @return the new group member
	 */
	public GroupMember addTechnicalSystemGroup() {
		GroupMember.ControlledSystem controlledSystem = new GroupMember.ControlledSystem();
		controlledSystem.setTechnicalSystemGroup(this.createTechnicalSystemGroup());
		return this.addGroupMember(controlledSystem);
	}

	/**
	 * Adds a member for the controlled system with a new network ID at the end of the group.
	 */
	private GroupMember addGroupMember(GroupMember.ControlledSystem controlledSystem) {
		GroupMember groupMember = new GroupMember();
		// The ID is unique across the whole tree, nested members included, because it is chosen
		// before the member is added.
		groupMember.setNetworkID(this.getNewNetworkID());
		groupMember.setControlledSystem(controlledSystem);
		// Using the list size as the index appends the member at the end.
		this.addGroupMember(groupMember, this.getTechnicalSystemGroup().getGroupMembers().size());
		return groupMember;
	}

	/**
	 * Adds the member to this group and its node to the tree at the index, notifies it and updates
	 * the interfaces of the group's system.
	 */
	private void addGroupMember(GroupMember groupMember, int index) {
		// List and tree get the member at the same index, which keeps the root's children in the
		// order of the group's member list.
		this.getTechnicalSystemGroup().getGroupMembers().add(index, groupMember);
		this.getGroupTreeModel().insertNodeInto(this.getGroupTreeModel().createTreeNode(groupMember), this.getGroupTreeModel().getRootNode(), index);
		// Observers hear of the member before the interfaces are recalculated; a parent group
		// observing this controller mirrors the new node into its own tree.
		this.setChangedAndNotifyObservers(new GroupNotification(Reason.GroupMemberAdded, groupMember));
		this.updateTechnicalInterfacesAndStorageInformation(null);
	}

	/**
	 * Returns "N" with the lowest number that no member of the tree uses as network ID, e.g. "N3".
	 */
	private String getNewNetworkID() {
		Vector<String> networkIDs = new Vector<String>();
		Enumeration<TreeNode> nodes = this.getGroupTreeModel().getRootNode().preorderEnumeration();
		while (nodes.hasMoreElements()) {
			GroupMember groupMember = ((GroupTreeNodeObject) ((DefaultMutableTreeNode) nodes.nextElement()).getUserObject()).getGroupMember();
			// The root node's object has no member and is skipped.
			if (groupMember != null) {
				networkIDs.add(groupMember.getNetworkID());
			}
		}
		int number = 1;
		// The first unused number is taken, e.g. with N1, N2 and N4 in use the loop stops at 3 and
		// gives N3; IDs not of this form never block a number.
		while (networkIDs.contains("N" + number)) {
			number++;
		}
		return "N" + number;
	}

	/**
	 * Returns the controller of the group that holds the member: this one or a nested group's.
	 */
	private GroupController getOwnerGroupController(GroupMember groupMember) {
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) this.getGroupTreeModel().getTreeNode(groupMember).getParent();
		GroupTreeNodeObject parentGtno = (GroupTreeNodeObject) parentNode.getUserObject();
		// A parent without a member is the root, so the member belongs directly to this group;
		// otherwise the parent is a nested group member, and that member's controller holds it.
		if (parentGtno.getGroupMember() == null) {
			return this;
		}
		return parentGtno.getGroupMemberGroupController();
	}

	/**
	 * Adds a deep copy of the group member with a new network ID at the end of the group that holds
	 * the original, as every added member.
	 * @param owner the frame of the caller (not needed for the copy)
	 * @param groupMember the group member to copy
	 */
	public void copyGroupMember(Frame owner, GroupMember groupMember) {
		GroupController ownerGroupController = this.getOwnerGroupController(groupMember);
		// The deep copy shares no objects with the original, so editing one leaves the other
		// unchanged.
		GroupMember copy = SerialClone.clone(groupMember);
		// The new ID comes from this controller's tree, which includes the nested groups, so it is
		// unique even when the copy goes to a nested group.
		copy.setNetworkID(this.getNewNetworkID());
		// When the owner is a nested group, its GroupMemberAdded notification reaches this
		// controller's update, which adds the node here too.
		ownerGroupController.addGroupMember(copy, ownerGroupController.getTechnicalSystemGroup().getGroupMembers().size());
	}

	/**
	 * Removes the group member from the group that holds it and clears the selection, if it was
	 * the member or one of its nested members.
	 * @param groupMember the group member to remove
	 */
	public void removeGroupMember(GroupMember groupMember) {
		GroupController ownerGroupController = this.getOwnerGroupController(groupMember);
		if (ownerGroupController == this) {
			this.getTechnicalSystemGroup().getGroupMembers().remove(groupMember);
			this.getGroupTreeModel().removeNodeFromParent(this.getGroupTreeModel().getTreeNode(groupMember));
			// Parent groups observing this controller take the node out of their own trees when
			// they receive this notification.
			this.setChangedAndNotifyObservers(new GroupNotification(Reason.GroupMemberRemoved, groupMember));
			this.updateTechnicalInterfacesAndStorageInformation(null);
		} else {
			// The nested group removes the member from its own list and tree; its
			// GroupMemberRemoved notification then removes the node from this tree through update.
			ownerGroupController.removeGroupMember(groupMember);
		}
		GroupMember selected = this.getSelectionModel().getSelectedGroupMember();
		// A selected member whose node has left the tree, whether the removed one or one nested
		// inside it, is deselected.
		if (selected != null && this.getGroupTreeModel().getTreeNode(selected) == null) {
			this.getSelectionModel().setSelectedGroupMember(null);
		}
	}

	/**
	 * Gives the group's own system (and those of nested groups) an interface per energy carrier
	 * of the members, with their storage capacities and loads.
	 * @param groupEvaluationStrategy the group strategy asking for it, null outside an evaluation
	 * @return true, if interfaces were added or changed
	 */
	public boolean updateTechnicalInterfacesAndStorageInformation(AbstractGroupEvaluationStrategy groupEvaluationStrategy) {
		// All the work is done by the action built on this controller; its result says whether
		// interfaces were added or changed.
		return new UpdateTechnicalInterfaceTreeAction(this).hasChangedTechnicalInterfaces();
	}

	/**
	 * Passes changes inside the members on as GroupMemberUpdated, lets the group's interfaces follow
	 * them and keeps the members on the data objects of their controllers. A nested group's added
	 * or removed members are added to or removed from this tree too and passed on; its other
	 * notifications stay there.
	 */
	@Override
	public void update(Observable observable, Object notification) {
		if (observable == this.groupOptionModelController) {
			// --- The group's own system may have been replaced, e.g. by opening a file ---
			this.getTechnicalSystemGroup().setTechnicalSystem(this.groupOptionModelController.getTechnicalSystem());
			// Nothing is passed on for the group's own system.
			return;
		}
		DefaultMutableTreeNode memberNode = this.getMemberTreeNode(observable);
		// Only controllers of direct members are matched; anything else observed is ignored.
		if (memberNode == null) {
			return;
		}
		GroupTreeNodeObject gtno = (GroupTreeNodeObject) memberNode.getUserObject();
		GroupMember.ControlledSystem controlledSystem = gtno.getGroupMember().getControlledSystem();
		// Notifications of a nested group controller are handled by their reason and never reach
		// the write-back below.
		if (observable == gtno.getGroupMemberGroupController()) {
			if (notification instanceof GroupNotification) {
				GroupNotification groupNotification = (GroupNotification) notification;
				GroupMember groupMember = (GroupMember) groupNotification.getNotificationObject();
				switch (groupNotification.getReason()) {
				case GroupMemberAdded:
					// The added member's node is put under the nested group's node here, so this
					// tree also holds the nested group's members, and the notification is
					// forwarded unchanged.
					this.getGroupTreeModel().addNestedTreeNode(memberNode, gtno.getGroupMemberGroupController(), groupMember);
					this.setChangedAndNotifyObservers(groupNotification);
					this.updateTechnicalInterfacesAndStorageInformation(null);
					break;
				case GroupMemberRemoved:
					// The node is found in this tree by its member and taken out of it.
					this.getGroupTreeModel().removeNodeFromParent(this.getGroupTreeModel().getTreeNode(groupMember));
					this.setChangedAndNotifyObservers(groupNotification);
					this.updateTechnicalInterfacesAndStorageInformation(null);
					break;
				case GroupMemberUpdated:
					this.setChangedAndNotifyObservers(groupNotification);
					// Member updates of the nested group go on upward, and the interfaces follow
					// unless an evaluation runs.
					this.updateTechnicalInterfacesAfterMemberUpdate();
					break;
				default:
					break;
				}
			}
			// Other nested notifications, such as a file change, stay in the nested group.
			return;
		}
		if (observable == gtno.getGroupMemberOptionModelController()) {
			// The member is pointed at its controller's current data object, which the controller
			// may have replaced, so saving and copying the group use the current one.
			controlledSystem.setTechnicalSystem(gtno.getGroupMemberOptionModelController().getTechnicalSystem());
		} else if (observable == gtno.getGroupMemberScheduleController()) {
			controlledSystem.setTechnicalSystemSchedules(gtno.getGroupMemberScheduleController().getScheduleList());
		}
		// Any change of a direct member, including a change of a nested group's own system, is
		// reported for that direct member.
		this.setChangedAndNotifyObservers(new GroupNotification(Reason.GroupMemberUpdated, gtno.getGroupMember()));
		if (gtno.getGroupMemberGroupController() == null) {
			// --- A nested group's system tells of the interfaces that the update gives it: no new update ---
			this.updateTechnicalInterfacesAfterMemberUpdate();
		}
	}

	/**
	 * Lets the interfaces of the group's system follow a changed member, unless the group is being evaluated.
	 */
	private void updateTechnicalInterfacesAfterMemberUpdate() {
		if (this.getGroupOptionModelController().getEvaluationProcess().isRunning() == false) {
			this.updateTechnicalInterfacesAndStorageInformation(null);
		}
	}

	/**
	 * Returns the node of the member of this group whose controller (or nested group's system
	 * controller) is the observable, or null.
	 */
	private DefaultMutableTreeNode getMemberTreeNode(Observable observable) {
		DefaultMutableTreeNode rootNode = this.getGroupTreeModel().getRootNode();
		for (int i = 0; i < rootNode.getChildCount(); i++) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
			GroupTreeNodeObject gtno = (GroupTreeNodeObject) node.getUserObject();
			GroupController gc = gtno.getGroupMemberGroupController();
			// A nested group is matched both through its group controller and through the
			// controller of its own system.
			if (observable == gtno.getGroupMemberOptionModelController() || observable == gtno.getGroupMemberScheduleController()
					|| (gc != null && (observable == gc || observable == gc.getGroupOptionModelController()))) {
				return node;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------
	// --- New, open, save and the check for changes ------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * Replaces the group by a new, empty one without a file.
	 */
	public void resetGroupModel() {
		// The selection is cleared first, so it never refers to a member of the replaced group.
		this.getSelectionModel().setSelectedGroupMember(null);
		this.setCurrentFile(null);
		// Setting the group rebuilds the tree and takes the change snapshot, so the new group
		// counts as unchanged.
		this.setTechnicalSystemGroup(this.createTechnicalSystemGroup());
		this.setChangedAndNotifyObservers(new GroupNotification(Reason.GroupNew, null));
		// Observers of the group's own system controller are also told of the new system; this
		// controller is one of them and writes the system back into the group.
		this.getGroupOptionModelController().setChangedAndNotifyObservers(new OptionModelNotification(OptionModelNotification.Reason.TechnicalSystemNew, null));
	}

	/**
	 * Loads a group from a file that the user chooses (.xml or .gom).
	 * @param parentComponent the component the file dialog refers to
	 */
	public void loadOptionModelGroup(Component parentComponent) {
		TechnicalSystemGroup_StorageHandler storageHandler = new TechnicalSystemGroup_StorageHandler(this);
		File fileSelected = storageHandler.selectFile(this, parentComponent, "Open File", false);
		// A cancelled file dialog or a failed load leaves the current group, file and selection
		// untouched.
		if (fileSelected != null) {
			TechnicalSystemGroup tsgLoaded = storageHandler.loadGroupFromFile(fileSelected);
			if (tsgLoaded != null) {
				this.getSelectionModel().setSelectedGroupMember(null);
				this.setTechnicalSystemGroup(tsgLoaded);
				this.setCurrentFile(fileSelected);
				this.setChangedAndNotifyObservers(new GroupNotification(Reason.GroupLoaded, null));
				this.getGroupOptionModelController().setChangedAndNotifyObservers(new OptionModelNotification(OptionModelNotification.Reason.TechnicalSystemLoaded, null));
				// The initial selection comes last, after all observers have been told of the
				// loaded group.
				this.setInitialSelection();
			}
		}
	}

	/**
	 * Stores the group to the current file; without one, the user chooses a file first.
	 * @param parentComponent the component the dialogs refer to
	 * @return true, if the group was saved
	 */
	public boolean saveOptionModelGroup(Component parentComponent) {
		TechnicalSystemGroup_StorageHandler storageHandler = new TechnicalSystemGroup_StorageHandler(this);
		if (this.getCurrentFile() == null) {
			File fileSelected = storageHandler.selectFile(this, parentComponent, "Save File", true);
			if (fileSelected == null) {
				return false;
			}
			// The chosen file stays set even if the save below fails.
			this.setCurrentFile(fileSelected);
		}
		boolean saved = storageHandler.saveGroupAsFile(this.getCurrentFile(), this.getTechnicalSystemGroup());
		// The snapshot is renewed only after a successful save, so a failed save still counts as
		// unsaved changes.
		if (saved) {
			this.setGroupReminder();
		}
		return saved;
	}

	/**
	 * Stores the group to a file that the user chooses; an existing file is only overwritten if
	 * the user confirms it.
	 * @param parentComponent the component the dialogs refer to
	 * @return true, if the group was saved
	 */
	public boolean saveOptionModelGroupAs(Component parentComponent) {
		File fileSelected = new TechnicalSystemGroup_StorageHandler(this).selectFile(this, parentComponent, "Save File As", true);
		if (fileSelected == null) {
			return false;
		}
		if (fileSelected.exists()) {
			String msg = "Overwrite existing file '" + fileSelected.getName() + "'?";
			int answer = JOptionPane.showConfirmDialog(this.getGlobalInfo().getOwnerFrameForComponent(parentComponent), msg, "Overwrite?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			// Any answer other than Yes cancels and leaves the current file as it was.
			if (answer != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		this.setCurrentFile(fileSelected);
		// With the file now set, the save reuses it instead of asking again.
		return this.saveOptionModelGroup(parentComponent);
	}

	/**
	 * Checks, if the group has changed. If so, the user will be asked whether to save the group
	 * or whether to discard the changes.
	 * @param parentComponent the component the question dialog refers to
	 * @return true, if the group can be closed, false if the user cancelled
	 */
	public boolean isClosable(Component parentComponent) {
		if (this.hasGroupChanged() == false) {
			return true;
		}
		String title = "Save changes in Technical System Group?";
		String msg = "Do you want to save the changes in the Technical System Group?";
		// Yes closes only if the save succeeds; No discards the changes and allows closing; Cancel
		// keeps the group open.
		int answer = JOptionPane.showConfirmDialog(parentComponent, msg, title, JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			return this.saveOptionModelGroup(parentComponent);
		}
		return answer != JOptionPane.CANCEL_OPTION;
	}

	/**
	 * @return true, if the group differs from the one last loaded, saved or created.
	 */
	public boolean hasGroupChanged() {
		String current = new TechnicalSystemGroup_StorageHandler(this).getTechnicalSystemGroupAsBase64String(this.getTechnicalSystemGroup());
		// The whole serialized form is compared, so any stored difference counts; a null snapshot
		// always counts as changed.
		return current.equals(groupReminder) == false;
	}

	/**
	 * Stores the group as Base64 string to keep track of changes.
	 */
	public void setGroupReminder() {
		groupReminder = new TechnicalSystemGroup_StorageHandler(this).getTechnicalSystemGroupAsBase64String(this.getTechnicalSystemGroup());
	}

	/**
	 * @return The file of the group, or null.
	 */
	public File getCurrentFile() {
		return currentFile;
	}
	/**
	 * Sets the file of the group and notifies it.
	 * @param currentFile the file, may be null
	 */
	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
		// Observers are notified even if the file is the same, e.g. after saving again under the
		// existing name.
		this.setChangedAndNotifyObservers(new GroupNotification(Reason.GroupFileChanged, currentFile));
	}

}
