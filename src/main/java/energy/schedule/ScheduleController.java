package energy.schedule;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.ObjectFactory;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.persistence.SerialClone;
import energy.schedule.ScheduleNotification.Reason;
import energy.schedule.persistence.ScheduleList_StorageHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.Observable;

import javax.swing.JOptionPane;

/**
 * This class is the controller of the Schedule module at the same time is also the central component
 * of this module.
 * It maintains the Schedule list with all corresponding references. 
 */
@SuppressWarnings("deprecation")
public class ScheduleController extends Observable {
	// Attributes :) -------------------------------------
	/**
	 * The list of Schedules, this module edits an manages.
	 */
	private ScheduleList schedulelist;
	/**
	 * Is set to true if there are configuration errors.
	 */
	private boolean configurationErrors;
	/**
	 * The current file of this module.
	 */
	private File currentFile;
	
	private OptionModelController optionModelController;
	/**
	 * The common Global data object.
	 */
	private GlobalInfo globalInfo;
	
	private ObjectFactory objectFactory;
	
	private ScheduleSelectionModel selectionModel;
	
	private String scheduleListReminder;
	
	// Methods :) ----------------------------------------
	
	/**
	 * Default constructor, the global data object is created on demand.
	 */
	public ScheduleController() {
	}
	
	/**
	 * Constructor with a given global data object.
	 * 
	 * @param globalInfo The global model data, received from the application controller.
	 */
	public ScheduleController(GlobalInfo globalInfo) {
		this.globalInfo = globalInfo;
	}
	
	/**
	 * Sets the changed flag and notifies the observers of this controller.
	 */
	public void setChangedAndNotifyObservers(Object notification) {
		// Observable.notifyObservers does nothing unless setChanged was called before it, so this
		// order is required.
		setChanged();
		notifyObservers(notification);
	}
	
	/**
	 * @return The controller of the option model module.
	 */
	public OptionModelController getOptionModelController() {
		if (optionModelController == null) {
			optionModelController = new OptionModelController();
		}
		return optionModelController;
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
	
	public ObjectFactory getObjectFactory() {
		if (objectFactory == null) {
			objectFactory = new ObjectFactory();
		}
		return objectFactory;
	}
	
	/**
	 * The single selection model for Schedule mode.
	 * During Schedule mode only one Schedule is possible as selected object at the same time.
	 *  
	 * @return The selection model for the Schedule module.
	 */
	public ScheduleSelectionModel getSelectionModel() {
		if (selectionModel == null) {
			selectionModel = new ScheduleSelectionModel(this);
		} 
		return selectionModel;
	}
	
	
	/**
	 * Dropping the model means the next getSelectionModel call creates an empty one; observers are
	 * not told that the old selection is gone.
	 */
	private void resetSelectionModel() {
		selectionModel = null;
	}
	
	public void setInitialSelection() {
		ScheduleList sl = getScheduleList();
		// With an empty list the selection is left untouched.
		if ((sl != null) && (sl.getSchedules().size() > 0)) {
			Schedule sSchedule = sl.getSchedules().get(0);
			getSelectionModel().setSelectedSchedule(sSchedule);
		}
	}

	/**
	 * Loads a Schedule list from a file, after calling the file-chooser dialog.
	 */
	public void loadScheduleList() {
		loadScheduleList(null, null);
	}
	
	/**
	 * Loads a Schedule list from a file, after calling the file-chooser dialog.
	 * 
	 * @param parentContainer The container, this dialog should refer to.
	 */
	public void loadScheduleList(Container parentContainer) {
		loadScheduleList(null, parentContainer);
	}
	
	/**
	 * Tries to load a Schedule list from the given file.
	 * If the file is null or does not exist, a file dialog is displayed.
	 * 
	 * @param fileToLoad The file that should be opened. If this file is null or does not exist
	 *                   the file-chooser is displayed.
	 */
	public void loadScheduleList(File fileToLoad) {
		loadScheduleList(fileToLoad, null);
	}
	
	/**
	 * Tries to load a Schedule list from the given file.
	 * If the file is null or does not exist, a file dialog is displayed.
	 * 
	 * @param fileToLoad The file that should be opened. If this file is null or does not exist
	 *                   the file-chooser is displayed.
	 * @param parentContainer The container, this dialog should refer to.
	 */
	public void loadScheduleList(File fileToLoad, Container parentContainer) {
		ScheduleList_StorageHandler slsh = new ScheduleList_StorageHandler();
		File fileSelected = null;
		// A file that does not exist falls back to the file chooser instead of failing.
		if ((fileToLoad != null) && (fileToLoad.exists())) {
			fileSelected = fileToLoad;
		} else {
			fileSelected = slsh.selectFile(this, parentContainer, "Open File", false);
		}
		if (fileSelected != null) {
			try {
				// Order matters: the list is loaded first, so a failed load (null or an exception)
				// leaves the current list, selection and file as they were. The selection is dropped
				// before the list is replaced, setSchedulelist also resets the change reminder so a
				// freshly loaded list counts as unchanged, and the initial selection is made last,
				// after observers know the new list.
				ScheduleList slLoaded = slsh.loadScheduleListFromFile(fileSelected);
				if (slLoaded == null) return;
				this.resetSelectionModel();
				this.setSchedulelist(slLoaded);
				this.setChangedAndNotifyObservers(new ScheduleNotification(Reason.ScheduleListLoaded, null));
				this.setCurrentFile(fileSelected);
				this.setInitialSelection();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} 
	}
	
	
	private boolean isConfirmedOverwrite(Container parentContainer, File fileToOverwrite) {
		Frame owner = getGlobalInfo().getOwnerFrameForContainer(parentContainer);
		String title = "Overwrite?";
		String msg = "Overwrite existing file '" + fileToOverwrite.getName() + "'?";
		int userAnswer = JOptionPane.showConfirmDialog(owner, msg, title, JOptionPane.YES_NO_OPTION, 
				             JOptionPane.WARNING_MESSAGE);
		// Only an explicit yes confirms; closing the dialog counts as no.
		if (userAnswer == JOptionPane.YES_OPTION) {
			return true;
		}
		return false;
	}
	
	/**
	 * Opens a file-save dialog to chooses a file to store the current Schedule list.
	 * If the current Schedule list file was loaded or saved the current directory will be
	 * the currently active directory of the FileDialog. 
	 * 
	 * @return true, if the save was successful otherwise false.
	 */
	public boolean saveScheduleListAs() {
		return saveScheduleListAs(null);
	}

	/**
	 * Opens a file-save dialog to chooses a file to store the current Schedule list.
	 * If the current Schedule list file was loaded or saved the current directory will be
	 * the currently active directory of the FileDialog.
	 * 
	 * @param parentContainer The container, this dialog should refer to.
	 * @return true, if the save was successful otherwise false.
	 */
	public boolean saveScheduleListAs(Container parentContainer) {
		ScheduleList_StorageHandler slsh = new ScheduleList_StorageHandler();
		File fileSelected = slsh.selectFile(this, parentContainer, "Save File As",true);
		// A cancelled chooser returns false and keeps the current file.
		if (fileSelected == null) {
			return false;
		} else {
			if (fileSelected.exists()) {
				// --- If the file already exists, ask to overwrite ------------------
				if (!isConfirmedOverwrite(parentContainer, fileSelected)) return false;
				// -------------------------------------------------------------------
			}
		}
		
		// The new file becomes current before saving, so it stays current even if the save fails.
		this.setCurrentFile(fileSelected);
		return saveScheduleList(parentContainer);
	}
	
	/**
	 * Stores the current Schedule list to the current file.
	 * If the current file is not defined a dialog is opened for saving as.
	 * 
	 * @return true if the save was successful, otherwise false.
	 */
	public boolean saveScheduleList() {
		return saveScheduleList(null);
	}

	/**
	 * Stores the current Schedule list to the current file.
	 * If the current file is not defined a dialog is opened for saving as.
	 * 
	 * @param parentContainer The container, this dialog should refer to. 
	 * @return true if the save was successful, otherwise false.
	 */
	public boolean saveScheduleList(Container parentContainer) {
		boolean saved = false;
		ScheduleList_StorageHandler slsh = new ScheduleList_StorageHandler();
		// The chooser is only shown when no current file is set yet.
		if (this.getCurrentFile() == null) {
			File fileSelected = slsh.selectFile(this, parentContainer, "Save File", true);
			if (fileSelected == null) {
				return false;
			}
			this.setCurrentFile(fileSelected);
		}
		
		try {
			saved = slsh.saveScheduleAsFile(this.getCurrentFile(), this.getScheduleList());
			// Only a successful save makes the list count as unchanged.
			if (saved) setScheduleListReminder();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return saved;
	}
	
	/**
	 * Checks, if the Schedule list has changed. If so, the user will be asked
	 * whether to store the current Schedule list or whether to discard changes.
	 * 
	 * @param parentComponent The component, this question dialog should refer to. 
	 * @return true, if panels are closable or false if the users wants to cancel the action.
	 */
	public boolean isClosable(Component parentComponent) {
		boolean closable = true;
		// No dialog is shown when nothing changed, so closing is allowed.
		if (this.hasScheduleListChanged()) {
			// --- Open a decision dialog ------------------
			String title = "Save changes in Schedule List?";
			String msg = "Do you want to save the changes in the Schedule List?";
			int answer = JOptionPane.showConfirmDialog(parentComponent, msg, title, JOptionPane.YES_NO_CANCEL_OPTION);
			// --- Evaluate decision -----------------------
			switch (answer) {
			case JOptionPane.YES_OPTION:
				// Yes is only closable if saving succeeded; a cancelled save chooser keeps the
				// panel open.
				closable = saveScheduleList();
				break;
			case JOptionPane.NO_OPTION:
				closable = true;
				break;
			case JOptionPane.CANCEL_OPTION:
				closable = false;
				break;
			// Closing the dialog without a choice leaves closable true.
			default:
				break;
			}
			// ---------------------------------------------
		}
		return closable;
	}
	
	/**
	 * Compares the hash code of the current Schedule list with the hash code of the stored reminder
	 * and tells if the Schedule list has changed or not.
	 * @return true if the current Schedule list has changed.
	 */
	public boolean hasScheduleListChanged() {
		boolean changed = false;
		ScheduleList_StorageHandler tssh = new ScheduleList_StorageHandler();
		// Only hash codes of the Base64 forms are compared; equal hashes count as unchanged.
		// Calling getScheduleList first also sets the reminder when no list exists yet.
		int currentTsHash = tssh.getScheduleListAsBase64String(this.getScheduleList()).hashCode();
		if (currentTsHash != scheduleListReminder.hashCode()) {
			changed = true;
		}
		return changed;
	}
	
	/**
	 * Stores the current Schedule list as Base64 string to keep track of changes.
	 */
	public void setScheduleListReminder() {
		ScheduleList_StorageHandler tssh = new ScheduleList_StorageHandler();
		// Snapshot of the serialized list that hasScheduleListChanged compares against.
		scheduleListReminder = tssh.getScheduleListAsBase64String(this.getScheduleList());
	}
	
	/**
	 * Resets the Schedule list model.
	 */
	public void resetScheduleListModel() {
		this.resetSelectionModel();
		this.setCurrentFile(null);
		// With null, the next getScheduleList call creates a new empty list. The file-changed
		// notification is sent before the list-new notification.
		this.setSchedulelist(null);
		this.setChangedAndNotifyObservers(new ScheduleNotification(Reason.ScheduleListNew, null));
	}
	
	
	/**
	 * @return The currently edited list of Schedules.
	 */
	public ScheduleList getScheduleList() {
		if (schedulelist == null) {
			// The old selection refers to schedules of a list that no longer exists.
			this.resetSelectionModel();
			schedulelist = new ScheduleList();
			// The return values are discarded; these calls are made only for their effect on the
			// new list.
			schedulelist.getSchedules();
			schedulelist.getStorageCapacities();
			// A newly created empty list counts as unchanged.
			this.setScheduleListReminder();
		}
		return schedulelist;
	}

	/**
	 * Sets the Schedule list.
	 * @param schedulelist
	 */
	public void setSchedulelist(ScheduleList schedulelist) {
		this.setSchedulelist(schedulelist, true);
	}
	
	/**
	 * Sets the Schedule list with the possibility to switch off the update of the
	 * change reminder.
	 * 
	 * @param schedulelist
	 * @param setReminder
	 */
	public void setSchedulelist(ScheduleList schedulelist, boolean setReminder) {
		// Any list replacement drops the current selection.
		this.resetSelectionModel();
		this.schedulelist = schedulelist;
		if (setReminder) {
			this.setScheduleListReminder();
		}		
	}
	
	/**
	 * @return A copy of the currently edited Schedule list.
	 */
	public ScheduleList getScheduleListCopy() {
		ScheduleList slCopy = null;
		// Locks on the list object, which only excludes code that synchronizes on the same list.
		synchronized (this.getScheduleList()) {
			slCopy = SerialClone.clone(this.getScheduleList());
		}
		return slCopy;
	}
	
	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
		// Notifies on every call, even when the file is the same or null.
		this.setChangedAndNotifyObservers(new ScheduleNotification(Reason.ScheduleListFileChanged, this.currentFile));
	}
	public File getCurrentFile() {
		return currentFile;
	}
	
	public boolean hasConfigurationErrors() {
		return configurationErrors;
	}
	public void setConfigurationErrors(boolean configurationErrors) {
		this.configurationErrors = configurationErrors;
		// The Boolean sent here is what observers read for ErrorStateChanged.
		this.setChangedAndNotifyObservers(new ScheduleNotification(Reason.ErrorStateChanged, this.configurationErrors));
	}
	
	public TechnicalSystemStateEvaluation getInitialTechnicalSystemStateEvaluation(Schedule schedule) {
		if (schedule==null) {
			return null;
		} else {
			return this.getInitialTechnicalSystemStateEvaluation(schedule.getTechnicalSystemStateEvaluation());
		}
	}
	
	/**
	 * Walks the parent links from the given state up to the root state, which is the first one.
	 * Null gives null; the parent chain must end.
	 */
	public TechnicalSystemStateEvaluation getInitialTechnicalSystemStateEvaluation(TechnicalSystemStateEvaluation tsseLast) {
		TechnicalSystemStateEvaluation tsseFirst = null;
		if (tsseLast!=null) {
			tsseFirst = tsseLast;
			while (tsseFirst.getParent()!=null) {
				tsseFirst = tsseFirst.getParent();
			}
		}
		return tsseFirst;
	}
	
}
