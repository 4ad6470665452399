/*
 * Keeps one technical system model for editing and tells its java.util.Observable observers about
 * new, loaded and file-changed states through OptionModelNotification objects. The model, its
 * selection model, evaluation process and calculation are created lazily on first get. Replacing
 * the model drops the selection and calculation and resets the evaluation, so they are rebuilt for
 * the new model. Unsaved changes are found by comparing a Base64 text of the model with a snapshot
 * taken whenever a model is created, set or saved. The remaining methods are helpers over the
 * model: ID look-ups, IO list upkeep, duration and energy-flow arithmetic, cost function look-ups
 * and display texts.
 */
package energy;

import energy.OptionModelNotification.Reason;
import energy.calculations.AbstractOptionModelCalculation;
import energy.evaluation.AbstractEvaluationStrategy;
import energy.evaluation.DefaultEvaluationStrategy;
import energy.evaluation.EvaluationProcess;
import energy.optionModel.AbstractCostFunction;
import energy.optionModel.AbstractDuration;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.AbstractInputMeasurement;
import energy.optionModel.Connectivity;
import energy.optionModel.CostFunction;
import energy.optionModel.CostModel;
import energy.optionModel.DataRepetition;
import energy.optionModel.Duration;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyMeasurement;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.EvaluationSettings;
import energy.optionModel.FixedBoolean;
import energy.optionModel.FixedDouble;
import energy.optionModel.FixedInteger;
import energy.optionModel.FixedVariable;
import energy.optionModel.State;
import energy.optionModel.StateTransition;
import energy.optionModel.StorageInterface;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionBoolean;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystem;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TimeUnit;
import energy.optionModel.persistence.SerialClone;
import energy.optionModel.persistence.TechnicalSystem_StorageHandler;

import sollera.GroupController;
import sollera.evaluation.DefaultGroupEvaluationStrategy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * This class is the controller of the option model module of a technical system.
 * It maintains the technical system with all its parts, its selection model, its files
 * and offers the helper methods to work on the model.
 */
@SuppressWarnings("deprecation")
public class OptionModelController extends Observable {

	/**
	 * The default time format of new evaluation settings.
	 */
	private static final String DEFAULT_TIME_FORMAT = "dd.MM.yy HH:mm";

	/**
	 * Null until the first getTechnicalSystem call, and again after setTechnicalSystem(null);
	 * readers go through the getter, which then builds a default model.
	 */
	private TechnicalSystem technicalSystem;
	private File currentFile;
	/**
	 * Base64 snapshot of the model at the last create, set or successful save; any difference from
	 * the current text counts as an unsaved change.
	 */
	private String technicalSystemReminder;

	/**
	 * The common Global data object.
	 */
	private GlobalInfo globalInfo;

	/**
	 * Dropped whenever the model is replaced, so the next getSelectionModel builds one for the new
	 * model.
	 */
	private SelectionModel selectionModel;

	private EvaluationProcess evaluationProcess;
	/**
	 * Cached result of getOptionModelCalculation; it is cleared on every model change because the
	 * class name comes from the model.
	 */
	private AbstractOptionModelCalculation optionModelCalculation;
	/**
	 * Set only for a group's own technical system; it switches createEvaluationStrategy to the
	 * group strategy.
	 */
	private GroupController groupController;

	/**
	 * Default constructor, the global data object is created on demand.
	 */
	public OptionModelController() {
	}

	/**
	 * Constructor with the ontology helper of the hosting platform and a given global data object.
	 * 
	 * @param ontologyHelper The ontology helper of the hosting platform, handed on only.
	 * @param globalInfo The global model data, received from the application controller.
	 */
	public OptionModelController(Object ontologyHelper, GlobalInfo globalInfo) {
		// The ontology helper is not stored.
		this.globalInfo = globalInfo;
	}

	/**
	 * Sets the changed flag and notifies the observers of this controller.
	 */
	public void setChangedAndNotifyObservers(Object notification) {
		// java.util.Observable delivers notifyObservers only while the changed flag is set and
		// clears the flag afterwards, so both calls are needed every time.
		setChanged();
		notifyObservers(notification);
	}

	/**
	 * @return The common global data object.
	 */
	public GlobalInfo getGlobalInfo() {
		// Created on first use when the default constructor was used.
		if (globalInfo == null) {
			globalInfo = new GlobalInfo();
		}
		return globalInfo;
	}

	/**
	 * @return The single selection model of the option model.
	 */
	public SelectionModel getSelectionModel() {
		if (selectionModel == null) {
			selectionModel = new SelectionModel(this);
		}
		return selectionModel;
	}

	/**
	 * Selects the first interface configuration and its first state, if there are any.
	 */
	public void setInitialSelection() {
		// Goes through getTechnicalSystem, so on an empty controller a default model is built
		// first; without configurations nothing is selected.
		List<TechnicalInterfaceConfiguration> ticList = getTechnicalSystem().getInterfaceConfigurations();
		if (ticList.size() > 0) {
			TechnicalInterfaceConfiguration tic = ticList.get(0);
			getSelectionModel().setSelectedTechnicalInterfaceConfiguration(tic);
			if (tic.getSystemStates().size() > 0) {
				getSelectionModel().setSelectedState(tic.getSystemStates().get(0));
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// --- The technical system and its files -------------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * @return The currently edited technical system.
	 */
	public TechnicalSystem getTechnicalSystem() {
		if (technicalSystem == null) {
			// A selection model would refer to the old model, so it is dropped before the new one
			// is built.
			selectionModel = null;
			technicalSystem = new TechnicalSystem();
			// Evaluation settings and cost model are attached before the snapshot is taken, so a
			// fresh model counts as unchanged.
			technicalSystem.setEvaluationSettings(createEvaluationSettings());
			technicalSystem.setCostModel(createCostModel());
			// setTechnicalSystemReminder calls getTechnicalSystem again; the field is already set
			// at this point, so the call does not recurse.
			this.setTechnicalSystemReminder();
		}
		return technicalSystem;
	}

	/**
	 * Sets the technical system and resets the selection and the change reminder.
	 * @param technicalSystem the technical system, null for a new one
	 */
	public void setTechnicalSystem(TechnicalSystem technicalSystem) {
		this.selectionModel = null;
		this.optionModelCalculation = null;
		// Only an existing evaluation process is reset; none is created just for this.
		if (evaluationProcess != null) {
			evaluationProcess.resetInitialTechnicalSystemStateEvaluation();
		}
		this.technicalSystem = technicalSystem;
		// With null, the snapshot call goes through getTechnicalSystem, which builds a default
		// model, so passing null means starting a new model.
		this.setTechnicalSystemReminder();
	}

	private EvaluationSettings createEvaluationSettings() {
		EvaluationSettings evaluationSettings = new EvaluationSettings();
		evaluationSettings.setTimeFormat(DEFAULT_TIME_FORMAT);
		return evaluationSettings;
	}

	/**
	 * @return The evaluation settings of the technical system, created if missing.
	 */
	public EvaluationSettings getEvaluationSettings() {
		// A model without settings gets the default ones on first access here; getCostModel below
		// does the same for the cost model.
		if (getTechnicalSystem().getEvaluationSettings() == null) {
			getTechnicalSystem().setEvaluationSettings(createEvaluationSettings());
		}
		return getTechnicalSystem().getEvaluationSettings();
	}

	/**
	 * @return The cost model of the technical system, created if missing.
	 */
	public CostModel getCostModel() {
		if (getTechnicalSystem().getCostModel() == null) {
			getTechnicalSystem().setCostModel(createCostModel());
		}
		return getTechnicalSystem().getCostModel();
	}

	/**
	 * @return A new cost model, priced per kWh as the cost tool bar shows it by default.
	 */
	private CostModel createCostModel() {
		CostModel costModel = new CostModel();
		costModel.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
		costModel.setTimeUnit(TimeUnit.HOUR_H);
		return costModel;
	}

	/**
	 * Resets the technical system model.
	 */
	public void resetTechnicalSystemModel() {
		// The file is cleared first, so observers get a file-changed notice carrying null before
		// the new-model notice.
		this.setCurrentFile(null);
		this.setTechnicalSystem(null);
		this.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TechnicalSystemNew, null));
	}

	/**
	 * Tries to load a technical system from the given file.
	 * If the file is null or does not exist, a file dialog is displayed.
	 * 
	 * @param fileToLoad The file that should be opened.
	 * @param parentComponent The component, the dialog should refer to.
	 */
	public void loadTechnicalSystem(File fileToLoad, Component parentComponent) {
		TechnicalSystem_StorageHandler tssh = new TechnicalSystem_StorageHandler();
		File fileSelected = null;
		// An existing given file is used directly; otherwise the user picks one, and a null from
		// the dialog ends the method without any change.
		if (fileToLoad != null && fileToLoad.exists()) {
			fileSelected = fileToLoad;
		} else {
			fileSelected = tssh.selectFile(this, parentComponent, "Open File", false);
		}
		if (fileSelected != null) {
			TechnicalSystem tsLoaded = tssh.loadModelFromFile(fileSelected);
			// A failed load (null) leaves the current model, file and selection untouched.
			if (tsLoaded != null) {
				this.setTechnicalSystem(tsLoaded);
				// Observers get the loaded notice while currentFile still names the previous file,
				// then the file-changed notice; the initial selection is made last, on the newly
				// built selection model.
				this.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TechnicalSystemLoaded, null));
				this.setCurrentFile(fileSelected);
				this.setInitialSelection();
			}
		}
	}

	/**
	 * Opens a file-save dialog to choose a file to store the current technical system.
	 * 
	 * @param parentComponent The component, the dialog should refer to.
	 * @return true, if the save was successful otherwise false.
	 */
	public boolean saveTechnicalSystemAs(Component parentComponent) {
		TechnicalSystem_StorageHandler tssh = new TechnicalSystem_StorageHandler();
		File fileSelected = tssh.selectFile(this, parentComponent, "Save File As", true);
		if (fileSelected == null) {
			return false;
		}
		// An existing file needs a Yes to the overwrite question; any other answer returns false
		// and keeps the current file.
		if (fileSelected.exists() && !isConfirmedOverwrite(parentComponent, fileSelected)) {
			return false;
		}
		// The current file is switched before writing, so it names the new file even if the save
		// then fails.
		this.setCurrentFile(fileSelected);
		return saveTechnicalSystem(parentComponent);
	}

	/**
	 * Stores the current technical system to the current file.
	 * If the current file is not defined a dialog is opened for saving as.
	 * 
	 * @param parentComponent The component, the dialog should refer to.
	 * @return true if the save was successful, otherwise false.
	 */
	public boolean saveTechnicalSystem(Component parentComponent) {
		TechnicalSystem_StorageHandler tssh = new TechnicalSystem_StorageHandler();
		// Without a current file the user picks one; unlike saveTechnicalSystemAs, no overwrite
		// question is asked.
		if (this.getCurrentFile() == null) {
			File fileSelected = tssh.selectFile(this, parentComponent, "Save File", true);
			if (fileSelected == null) {
				return false;
			}
			this.setCurrentFile(fileSelected);
		}
		boolean saved = tssh.saveModelAsFile(this.getCurrentFile(), this.getTechnicalSystem());
		// Only a successful save renews the snapshot, so after a failed save the model still
		// counts as changed.
		if (saved) {
			this.setTechnicalSystemReminder();
		}
		return saved;
	}

	private boolean isConfirmedOverwrite(Component parentComponent, File fileToOverwrite) {
		// The question is owned by the frame around the component, or by no frame if none is
		// found.
		Frame owner = getGlobalInfo().getOwnerFrameForComponent(parentComponent);
		String msg = "Overwrite existing file '" + fileToOverwrite.getName() + "'?";
		int userAnswer = JOptionPane.showConfirmDialog(owner, msg, "Overwrite?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		return userAnswer == JOptionPane.YES_OPTION;
	}

	/**
	 * Checks, if the technical system has changed. If so, the user will be asked
	 * whether to store it or whether to discard the changes.
	 * 
	 * @param parentComponent The component, the question dialog should refer to.
	 * @return true, if the model is closable or false if the user wants to cancel the action.
	 */
	public boolean isClosable(Component parentComponent) {
		// An unchanged model is closable without asking.
		if (this.hasTechnicalSystemChanged() == false) {
			return true;
		}
		String title = "Save changes in Technical System?";
		String msg = "Do you want to save the changes in the Technical System?";
		int answer = JOptionPane.showConfirmDialog(parentComponent, msg, title, JOptionPane.YES_NO_CANCEL_OPTION);
		if (answer == JOptionPane.YES_OPTION) {
			// Yes makes the model closable only if the save succeeds; cancelling a file dialog
			// inside the save returns false.
			return saveTechnicalSystem(parentComponent);
		}
		// No returns true and Cancel returns false; closing the dialog gives CLOSED_OPTION, which
		// is not CANCEL_OPTION, so it also returns true.
		return answer != JOptionPane.CANCEL_OPTION;
	}

	/**
	 * @return true if the current technical system differs from the stored reminder.
	 */
	public boolean hasTechnicalSystemChanged() {
		TechnicalSystem_StorageHandler tssh = new TechnicalSystem_StorageHandler();
		// The whole model is serialised on every call, so the work grows with the model size.
		String current = tssh.getTechnicalSystemAsBase64String(this.getTechnicalSystem());
		return current.equals(technicalSystemReminder) == false;
	}

	/**
	 * Stores the current technical system as Base64 string to keep track of changes.
	 */
	public void setTechnicalSystemReminder() {
		TechnicalSystem_StorageHandler tssh = new TechnicalSystem_StorageHandler();
		// Called after create, set and successful save; other code that wants the model's current
		// content treated as saved must call this itself.
		technicalSystemReminder = tssh.getTechnicalSystemAsBase64String(this.getTechnicalSystem());
	}

	public File getCurrentFile() {
		return currentFile;
	}
	public void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
		// Every change is announced, including a change to null, with the new file as the
		// argument.
		this.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TechnicalSystemFileChanged, this.currentFile));
	}

	// ----------------------------------------------------------------------------------------
	// --- Evaluation -------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * @return The single evaluation process of this controller.
	 */
	public EvaluationProcess getEvaluationProcess() {
		if (evaluationProcess == null) {
			// One process per controller; it outlives model changes and is only reset by
			// setTechnicalSystem.
			evaluationProcess = new EvaluationProcess(this);
		}
		return evaluationProcess;
	}

	/**
	 * @return true, if the technical system can not be evaluated.
	 */
	public boolean hasConfigurationErrors() {
		// The process reports errors as a non-null result; null means the model can be evaluated.
		return getEvaluationProcess().hasConfigurationErrors() != null;
	}

	/**
	 * @return A new instance of the default evaluation strategy: for a group's own technical system the one of groups.
	 */
	public AbstractEvaluationStrategy createEvaluationStrategy() {
		// The group strategy is chosen whenever a group controller is set, whatever the model
		// holds.
		if (this.getGroupController() != null) {
			return new DefaultGroupEvaluationStrategy(this);
		}
		return new DefaultEvaluationStrategy(this);
	}

	/**
	 * Creates an evaluation strategy through the constructor of its class that takes the controller.
	 * 
	 * @param className the full name of the strategy class
	 * @return The strategy or null, if it could not be created.
	 */
	public AbstractEvaluationStrategy createEvaluationStrategy(String className) {
		// The named class needs a public constructor taking one OptionModelController.
		return createInstance(AbstractEvaluationStrategy.class, className);
	}

	/**
	 * Creates a calculation through the constructor of its class that takes the controller.
	 * 
	 * @param className the full name of the calculation class, may be null
	 * @return The calculation or null, if it could not be created.
	 */
	public AbstractOptionModelCalculation createOptionModelCalculation(String className) {
		return createInstance(AbstractOptionModelCalculation.class, className);
	}

	private <T> T createInstance(Class<T> type, String className) {
		// A null or empty name gives null without logging; getOptionModelCalculation relies on
		// this for models without a calculation class.
		if (className == null || className.isEmpty()) return null;
		try {
			// getConstructor finds only a public constructor with exactly this parameter type, and
			// the new instance gets this controller. type.cast throws ClassCastException when the
			// class is not a subtype, e.g. a calculation class name passed as a strategy.
			return type.cast(Class.forName(className).getConstructor(OptionModelController.class).newInstance(this));
		} catch (ReflectiveOperationException | ClassCastException ex) {
			System.err.println("Could not create an instance of '" + className + "': " + ex);
			return null;
		}
	}

	/**
	 * @return The calculation named by the calculation class of the technical system, or null if none is set.
	 */
	public AbstractOptionModelCalculation getOptionModelCalculation() {
		if (optionModelCalculation == null) {
			// A null result is not cached, so each call tries again; setTechnicalSystem clears a
			// cached calculation.
			optionModelCalculation = createOptionModelCalculation(getTechnicalSystem().getCalculationClass());
		}
		return optionModelCalculation;
	}

	/**
	 * @return The group controller, if this controller is the one of a group's own technical system, otherwise null.
	 */
	public GroupController getGroupController() {
		return groupController;
	}
	/**
	 * Sets the group controller whose own technical system this controller maintains.
	 * @param groupController the group controller
	 */
	public void setGroupController(GroupController groupController) {
		this.groupController = groupController;
	}

	/**
	 * @return A new state evaluation with the data of the state; the state is left unchanged.
	 */
	public TechnicalSystemStateEvaluation convertToTechnicalSystemStateEvaluation(TechnicalSystemState tss) {
		// All values, and the entries added to the three lists, are taken from the clone rather
		// than from tss.
		TechnicalSystemState copy = SerialClone.clone(tss);
		TechnicalSystemStateEvaluation tsse = new TechnicalSystemStateEvaluation();
		tsse.setGlobalTime(copy.getGlobalTime());
		tsse.setDescription(copy.getDescription());
		tsse.setConfigID(copy.getConfigID());
		tsse.setStateID(copy.getStateID());
		tsse.setStateTime(copy.getStateTime());
		tsse.setStateTimeFormat(copy.getStateTimeFormat());
		tsse.getIOlist().addAll(copy.getIOlist());
		tsse.getUsageOfInterfaces().addAll(copy.getUsageOfInterfaces());
		tsse.getStorageLoads().addAll(copy.getStorageLoads());
		return tsse;
	}

	/**
	 * Brings the IO list of the state in line with the system variables, keeping the values of the variables that stay.
	 */
	public void updateTechnicalSystemStateIOList(TechnicalSystemState tss) {
		// The new list is built before clearing because building it reads the current IO list to
		// keep values; clearing first would lose them.
		List<FixedVariable> ioList = createTechnicalSystemStateIOList(tss, false);
		tss.getIOlist().clear();
		tss.getIOlist().addAll(ioList);
	}

	/**
	 * Creates an IO list with a variable for each boolean, integer and double system variable.
	 * 
	 * @param tss the state
	 * @param useDefaultValues true for default values, false to keep the values of the state's variables
	 * @return The new IO list.
	 */
	public List<FixedVariable> createTechnicalSystemStateIOList(TechnicalSystemState tss, boolean useDefaultValues) {
		List<FixedVariable> ioList = new ArrayList<FixedVariable>();
		// The result follows the order of the system variables; entries of the state without a
		// definition are dropped.
		for (SystemVariableDefinition svd : getTechnicalSystem().getSystemVariables()) {
			FixedVariable fixedVariable = null;
			if (svd instanceof SystemVariableDefinitionBoolean) {
				fixedVariable = new FixedBoolean();
			} else if (svd instanceof SystemVariableDefinitionInteger) {
				fixedVariable = new FixedInteger();
			} else if (svd instanceof SystemVariableDefinitionDouble) {
				fixedVariable = new FixedDouble();
			} else {
				// Definitions of any other kind get no entry.
				continue;
			}
			FixedVariable existing = getVariableState(tss.getIOlist(), svd.getVariableID());
			// The old entry is reused only if it has the same class, so a variable changed from
			// integer to double gets a new FixedDouble with its default value. A reused entry is
			// the same object as in the state's list.
			if (useDefaultValues == false && existing != null && existing.getClass() == fixedVariable.getClass()) {
				fixedVariable = existing;
			}
			// Also set on reused entries, whose ID already matches.
			fixedVariable.setVariableID(svd.getVariableID());
			ioList.add(fixedVariable);
		}
		return ioList;
	}

	/**
	 * @return The duration in milliseconds, 0 for null.
	 */
	public long getDurationInMilliseconds(AbstractDuration abstractDuration) {
		// Null and any other AbstractDuration kind both fail the instanceof test and count as 0.
		if (abstractDuration instanceof Duration == false) return 0;
		Duration duration = (Duration) abstractDuration;
		return UnitConverter.convertDurationToMilliseconds(duration.getValue(), duration.getUnit());
	}

	/**
	 * @return The maximum duration of the transition in milliseconds; without one, the minimum duration.
	 */
	public long getMaxDurationInMilliseconds(StateTransition stateTransition) {
		// A transition without a maximum uses its minimum as its longest duration.
		if (stateTransition.getMaxDuration() == null) return getDurationInMilliseconds(stateTransition.getMinDuration());
		return getDurationInMilliseconds(stateTransition.getMaxDuration());
	}

	/**
	 * @return The overall duration of the state in milliseconds: the largest maximum duration of its transitions.
	 */
	public Duration getStateDuration(State state) {
		// Starting at 0 makes a null state, or one without transitions, last 0 ms. Example:
		// transitions of at most 2,000 ms and 5,000 ms give 5,000 ms.
		long maximum = 0;
		if (state != null) {
			for (StateTransition stateTransition : state.getStateTransitions()) {
				maximum = Math.max(maximum, getMaxDurationInMilliseconds(stateTransition));
			}
		}
		Duration stateDuration = new Duration();
		stateDuration.setValue(maximum);
		stateDuration.setUnit(TimeUnit.MILLISECOND_MS);
		return stateDuration;
	}

	/**
	 * @return The duration in whole units of the given time unit, rounded down.
	 */
	public Duration getDurationAsIntegerDuration(Duration duration, TimeUnit timeUnit) {
		Duration integerDuration = new Duration();
		// The (long) cast drops the fraction: 90,500 ms asked for in seconds converts to 90.5 and
		// is stored as 90.
		integerDuration.setValue((long) UnitConverter.convertDuration(getDurationInMilliseconds(duration), timeUnit));
		integerDuration.setUnit(timeUnit);
		return integerDuration;
	}

	/**
	 * @return The overall duration of the state as text, in the time unit of the state or seconds.
	 */
	public String getDisplayTextForStateDuration(State state) {
		// Falls back to seconds when there is no state or it has no format time unit.
		TimeUnit timeUnit = state == null || state.getFormatTimeUnit() == null ? TimeUnit.SECOND_S : state.getFormatTimeUnit();
		return getDisplayTextForAbstractDuration(getDurationAsIntegerDuration(getStateDuration(state), timeUnit), true);
	}

	/**
	 * @return The IDs of the states of the configuration that are not yet the target of a transition of the state.
	 */
	public Vector<String> getNewStateTransitionOpportunities(TechnicalInterfaceConfiguration tic, State state) {
		Vector<String> stateIDs = new Vector<String>();
		for (State stateTarget : tic.getSystemStates()) {
			stateIDs.add(stateTarget.getStateID());
		}
		// Vector.remove(Object) takes out only the first equal entry: the state itself and the
		// targets already reached are removed, but a duplicate ID in the configuration would
		// remain once.
		stateIDs.remove(state.getStateID());
		for (StateTransition stateTransition : state.getStateTransitions()) {
			stateIDs.remove(stateTransition.getNextStateID());
		}
		return stateIDs;
	}

	/**
	 * @return The value of a measured energy flow at a time relative to the start of the state:
	 *         the last value before it for a step series, else the value interpolated linearly.
	 */
	public EnergyFlowInWatt getEnergyFlowInWattForEnergyFlowMeasuredAtRelativeTime(EnergyFlowMeasured efm, long relativeTimeMillis) {
		if (efm == null || efm.getMeasurments().isEmpty()) return null;
		// A time after the series is first moved back into it by the data repetition.
		relativeTimeMillis = getPointInTimeForDataRepetition(relativeTimeMillis, efm.getMeasurments().get(0).getPointInTime(), efm.getMeasurments().get(efm.getMeasurments().size() - 1).getPointInTime());
		// The loop looks for the first measurement after the time, with before trailing one step
		// behind; the measurements are read as sorted by point in time.
		EnergyMeasurement before = efm.getMeasurments().get(0);
		for (EnergyMeasurement em : efm.getMeasurments()) {
			if (em.getPointInTime() > relativeTimeMillis) {
				// For a step series, or a time before the first measurement (before is then still
				// the first one and lies after the time), the loop stops and the value of before
				// is returned unchanged.
				if (efm.isStepSeries() || before.getPointInTime() > relativeTimeMillis) break;
				// Example: 1 kW at 0 ms and 3 kW at 1,000 ms, asked at 250 ms: 1,000 W and 3,000 W
				// interpolate to 1,500 W, returned as 1.5 in the kilo prefix of the earlier value.
				// A step series gives 1 kW instead.
				double valueInWatt = GlobalInfo.interpolateLinear(before.getPointInTime(), UnitConverter.convertEnergyFlowToWatt(before.getEnergyFlow()),
						em.getPointInTime(), UnitConverter.convertEnergyFlowToWatt(em.getEnergyFlow()), relativeTimeMillis);
				EnergyFlowInWatt energyFlow = new EnergyFlowInWatt();
				energyFlow.setSIPrefix(before.getEnergyFlow().getSIPrefix());
				energyFlow.setValue(UnitConverter.convertEnergyFlowInWatt(valueInWatt, energyFlow.getSIPrefix()));
				return energyFlow;
			}
			before = em;
		}
		// Reached after a break, or when no measurement lies after the time; at or after the last
		// point this returns a copy of the last value.
		return copyEnergyFlowInWatt(before.getEnergyFlow());
	}

	/**
	 * Maps a point in time after the end of a series into the series, as the data repetition of
	 * the evaluation settings says: Daily or Weekly shift it back by the fewest whole days or weeks
	 * that reach the last value, but not before the first one; None keeps it.
	 * 
	 * @param pointInTime the point in time asked for
	 * @param firstPointInTime the first point in time of the series
	 * @param lastPointInTime the last point in time of the series
	 * @return The point in time to read the series at.
	 */
	public long getPointInTimeForDataRepetition(long pointInTime, long firstPointInTime, long lastPointInTime) {
		DataRepetition dataRepetition = getEvaluationSettings().getDataRepetition();
		// Times within the series, or times with no repetition set, are returned as given.
		if (dataRepetition == null || dataRepetition == DataRepetition.NONE || pointInTime <= lastPointInTime) {
			return pointInTime;
		}
		// One day for daily repetition and seven days for weekly, in milliseconds.
		long period = UnitConverter.convertDurationToMilliseconds(dataRepetition == DataRepetition.DAILY ? 1 : 7, TimeUnit.DAY_D);
		// Ceiling division gives the fewest periods that bring the time to or before the last
		// point. Example, daily, series from 0 to 86,400,000 ms, time 100,000,000: (13,600,000 +
		// 86,399,999) / 86,400,000 = 1, giving 13,600,000.
		long periods = (pointInTime - lastPointInTime + period - 1) / period;
		// One period fewer when the shift would land before the first point; for a series shorter
		// than a period the result can then still lie after the last point, where the reader above
		// returns the last value.
		if (pointInTime - periods * period < firstPointInTime) {
			periods--;
		}
		return pointInTime - periods * period;
	}

	/**
	 * @return The time weighted average of a measured energy flow, in the SI prefix of its first value, or null if there is none.
	 */
	public EnergyFlowInWatt getEnergyFlowInWattAverage(EnergyFlowMeasured efm) {
		if (efm == null || efm.getMeasurments().isEmpty()) return null;
		List<EnergyMeasurement> measurements = efm.getMeasurments();
		// The copy supplies the SI prefix of the result; with one measurement or a zero time range
		// it is returned as the first value.
		EnergyFlowInWatt average = copyEnergyFlowInWatt(measurements.get(0).getEnergyFlow());
		long timeRange = measurements.get(measurements.size() - 1).getPointInTime() - measurements.get(0).getPointInTime();
		if (timeRange > 0) {
			double integralInWatt = 0;
			for (int i = 1; i < measurements.size(); i++) {
				double value1 = UnitConverter.convertEnergyFlowToWatt(measurements.get(i - 1).getEnergyFlow());
				double value2 = UnitConverter.convertEnergyFlowToWatt(measurements.get(i).getEnergyFlow());
				// A step series holds the earlier value over each interval; other series use the
				// trapezoid mean of both ends.
				double meanValue = efm.isStepSeries() ? value1 : (value1 + value2) / 2;
				integralInWatt += meanValue * (measurements.get(i).getPointInTime() - measurements.get(i - 1).getPointInTime());
			}
			// Example: 1 kW at 0 ms and 3 kW at 1,000 ms give a mean of 2,000 W over 1,000 ms;
			// divided by the 1,000 ms range that is 2,000 W, stored as 2.0 kW. A step series gives
			// 1.0 kW.
			average.setValue(UnitConverter.convertEnergyFlowInWatt(integralInWatt / timeRange, average.getSIPrefix()));
		}
		return average;
	}

	// ----------------------------------------------------------------------------------------
	// --- Look-ups in the model --------------------------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * @return The input measurements of the technical system.
	 */
	public List<AbstractInputMeasurement> getInputMeasurements() {
		return getTechnicalSystem().getInputMeasurements();
	}

	/**
	 * @return The input measurement for the given system variable, null if there is none or no variable is given.
	 */
	public AbstractInputMeasurement getInputMeasurement(SystemVariableDefinition systemVariableDefinition) {
		if (systemVariableDefinition == null) {
			return null;
		}
		// The first match wins; measurements without a variable ID are skipped.
		for (AbstractInputMeasurement inputMeasurement : getInputMeasurements()) {
			if (inputMeasurement.getVariableID() != null && inputMeasurement.getVariableID().equals(systemVariableDefinition.getVariableID())) {
				return inputMeasurement;
			}
		}
		return null;
	}

	/**
	 * @return The system variable definition with the given ID from the list or null.
	 */
	public SystemVariableDefinition getSystemVariableDefinition(List<SystemVariableDefinition> systemVariables, String variableID) {
		// Searches the list passed in, not necessarily the model's; entries with a null ID never
		// match.
		for (SystemVariableDefinition svd : systemVariables) {
			if (svd.getVariableID() != null && svd.getVariableID().equals(variableID)) {
				return svd;
			}
		}
		return null;
	}

	/**
	 * @return The interface configuration with the given ID or null.
	 */
	public TechnicalInterfaceConfiguration getTechnicalInterfaceConfiguration(String configID) {
		for (TechnicalInterfaceConfiguration tic : getTechnicalSystem().getInterfaceConfigurations()) {
			if (tic.getConfigID() != null && tic.getConfigID().equals(configID)) {
				return tic;
			}
		}
		return null;
	}

	/**
	 * @return The state with the given ID in the interface configuration or null, also for a null configuration.
	 */
	public State getState(TechnicalInterfaceConfiguration tic, String stateID) {
		if (tic == null) return null;
		for (State state : tic.getSystemStates()) {
			if (state.getStateID() != null && state.getStateID().equals(stateID)) {
				return state;
			}
		}
		return null;
	}

	/**
	 * @return The technical interface with the given ID in the interface configuration or null.
	 */
	public TechnicalInterface getTechnicalInterface(TechnicalInterfaceConfiguration tic, String interfaceID) {
		// Unlike getState, a null configuration is not handled here.
		for (TechnicalInterface ti : tic.getTechnicalInterfaces()) {
			if (ti.getInterfaceID() != null && ti.getInterfaceID().equals(interfaceID)) {
				return ti;
			}
		}
		return null;
	}

	/**
	 * @return The technical interfaces of the configuration with the given energy carrier, null if there are none.
	 */
	public Vector<TechnicalInterface> getTechnicalInterfacesByEnergyCarrier(TechnicalInterfaceConfiguration tic, EnergyCarrier energyCarrier) {
		Vector<TechnicalInterface> interfaces = new Vector<TechnicalInterface>();
		for (TechnicalInterface ti : tic.getTechnicalInterfaces()) {
			// Compared with ==, so only the identical carrier object matches.
			if (ti.getEnergyCarrier() == energyCarrier) {
				interfaces.add(ti);
			}
		}
		// An empty result is returned as null, so callers must check for null rather than for
		// emptiness.
		return interfaces.isEmpty() ? null : interfaces;
	}

	/**
	 * @return The storage interfaces of the configuration, null if there are none.
	 */
	public Vector<StorageInterface> getStorageInterfaces(TechnicalInterfaceConfiguration tic) {
		Vector<StorageInterface> storageInterfaces = new Vector<StorageInterface>();
		for (TechnicalInterface ti : tic.getTechnicalInterfaces()) {
			if (ti instanceof StorageInterface) {
				storageInterfaces.add((StorageInterface) ti);
			}
		}
		// As above, null stands for no storage interface.
		return storageInterfaces.isEmpty() ? null : storageInterfaces;
	}

	/**
	 * @return The energy flow of the state for the interface with the given ID or null.
	 */
	public AbstractEnergyFlow getEnergyFlow(State state, String interfaceID) {
		for (AbstractEnergyFlow energyFlow : state.getEnergyFlows()) {
			if (energyFlow.getInterfaceID() != null && energyFlow.getInterfaceID().equals(interfaceID)) {
				return energyFlow;
			}
		}
		return null;
	}

	/**
	 * Removes the energy flow from the state.
	 */
	public void removeEnergyFlow(State state, AbstractEnergyFlow energyFlow) {
		// Removes by equals; a flow not in the state leaves the state unchanged.
		state.getEnergyFlows().remove(energyFlow);
	}

	// ----------------------------------------------------------------------------------------
	// --- Helpers for technical system states ------------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * @return The entry of the list for the interface with the given ID or null.
	 */
	public UsageOfInterfaces getUsageOfInterfaces(List<UsageOfInterfaces> usageOfInterfaces, String interfaceID) {
		for (UsageOfInterfaces uoi : usageOfInterfaces) {
			if (uoi.getInterfaceID() != null && uoi.getInterfaceID().equals(interfaceID)) {
				return uoi;
			}
		}
		return null;
	}

	/**
	 * @return The storage load of the state for the interface with the given ID or null.
	 */
	public StorageLoads getStorageLoads(TechnicalSystemState tss, String interfaceID) {
		for (StorageLoads storageLoads : tss.getStorageLoads()) {
			if (storageLoads.getInterfaceID() != null && storageLoads.getInterfaceID().equals(interfaceID)) {
				return storageLoads;
			}
		}
		return null;
	}

	/**
	 * @return The storage load of the state for the interface with the given ID, added to the state if missing.
	 */
	public StorageLoads getOrCreateStorageLoads(TechnicalSystemState tss, String interfaceID) {
		// A missing entry is added to the state's list, so this call changes the state.
		StorageLoads storageLoads = getStorageLoads(tss, interfaceID);
		if (storageLoads == null) {
			storageLoads = new StorageLoads();
			storageLoads.setInterfaceID(interfaceID);
			tss.getStorageLoads().add(storageLoads);
		}
		return storageLoads;
	}

	/**
	 * @return The value of the variable: a Boolean, Integer or Double, or null for another kind.
	 */
	public static Object getFixedVariableValue(FixedVariable fixedVariable) {
		// Boolean and the numbers come back boxed; null and unknown kinds give null.
		if (fixedVariable instanceof FixedBoolean) return ((FixedBoolean) fixedVariable).isValue();
		if (fixedVariable instanceof FixedInteger) return ((FixedInteger) fixedVariable).getValue();
		if (fixedVariable instanceof FixedDouble) return ((FixedDouble) fixedVariable).getValue();
		return null;
	}

	/**
	 * @return The variable of the IO list with the given ID or null.
	 */
	public FixedVariable getVariableState(List<FixedVariable> ioList, String variableID) {
		for (FixedVariable fixedVariable : ioList) {
			if (fixedVariable.getVariableID() != null && fixedVariable.getVariableID().equals(variableID)) {
				return fixedVariable;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------
	// --- Energy arithmetic ------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * @return A copy of the energy amount, null for null.
	 */
	public EnergyAmount copyEnergyAmount(EnergyAmount energyAmount) {
		if (energyAmount == null) return null;
		EnergyAmount copy = new EnergyAmount();
		copy.setValue(energyAmount.getValue());
		copy.setSIPrefix(energyAmount.getSIPrefix());
		copy.setTimeUnit(energyAmount.getTimeUnit());
		return copy;
	}

	/**
	 * @return A copy of the energy flow, null for null.
	 */
	public EnergyFlowInWatt copyEnergyFlowInWatt(EnergyFlowInWatt energyFlowInWatt) {
		if (energyFlowInWatt == null) return null;
		EnergyFlowInWatt copy = new EnergyFlowInWatt();
		copy.setValue(energyFlowInWatt.getValue());
		copy.setSIPrefix(energyFlowInWatt.getSIPrefix());
		return copy;
	}

	/**
	 * Sums up two energy amounts in the units of the first one. A null amount counts as missing:
	 * the result is a copy of the other one, or null if both are null.
	 * 
	 * @return A new energy amount holding the sum.
	 */
	public EnergyAmount sumUpEnergyAmounts(EnergyAmount energyAmount1, EnergyAmount energyAmount2) {
		// A null first amount yields a copy of the second one, or null if both are null.
		if (energyAmount1 == null) return copyEnergyAmount(energyAmount2);
		EnergyAmount sum = copyEnergyAmount(energyAmount1);
		if (energyAmount2 != null) {
			// Example: 1 kWh plus 500 Wh: the second is converted to the first's kilo prefix and
			// hour, giving 0.5, so the new object holds 1.5 kWh; neither input is changed.
			sum.setValue(sum.getValue() + UnitConverter.convertEnergyAmount(energyAmount2, sum.getSIPrefix(), sum.getTimeUnit()));
		}
		return sum;
	}

	/**
	 * Sums up two energy flows in the SI prefix of the first one. A null flow counts as missing.
	 * 
	 * @return A new energy flow holding the sum.
	 */
	public EnergyFlowInWatt sumUpEnergyFlowInWatt(EnergyFlowInWatt energyFlow1, EnergyFlowInWatt energyFlow2) {
		if (energyFlow1 == null) return copyEnergyFlowInWatt(energyFlow2);
		EnergyFlowInWatt sum = copyEnergyFlowInWatt(energyFlow1);
		if (energyFlow2 != null) {
			// The second flow goes through watt into the first's prefix: 3 kW plus 500 W gives 3.5
			// kW.
			sum.setValue(sum.getValue() + UnitConverter.convertEnergyFlowInWatt(UnitConverter.convertEnergyFlowToWatt(energyFlow2), sum.getSIPrefix()));
		}
		return sum;
	}

	// ----------------------------------------------------------------------------------------
	// --- Cost model -------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * @return The cost function setting of the cost model for the energy carrier and direction or null.
	 */
	public CostModel.CostFunctions getCostFunctionSetting(CostModel costModel, EnergyCarrier energyCarrier, Connectivity direction) {
		for (CostModel.CostFunctions cfSetting : costModel.getCostFunctions()) {
			// Both keys are compared with ==, and the first setting matching both is returned.
			if (cfSetting.getEnergyCarrier() == energyCarrier && cfSetting.getDirection() == direction) {
				return cfSetting;
			}
		}
		return null;
	}

	/**
	 * @return The cost function of the cost model for the energy carrier and direction or null.
	 */
	public AbstractCostFunction getCostFunctionAbstract(CostModel costModel, EnergyCarrier energyCarrier, Connectivity direction) {
		CostModel.CostFunctions cfSetting = getCostFunctionSetting(costModel, energyCarrier, direction);
		return cfSetting == null ? null : cfSetting.getCostFunction();
	}

	/**
	 * @return The data based cost function of the cost model for the energy carrier and direction or null.
	 */
	public CostFunction getCostFunction(CostModel costModel, EnergyCarrier energyCarrier, Connectivity direction) {
		AbstractCostFunction costFunction = getCostFunctionAbstract(costModel, energyCarrier, direction);
		// Other kinds of cost function give null here; getCostFunctionAbstract returns them.
		return costFunction instanceof CostFunction ? (CostFunction) costFunction : null;
	}

	// ----------------------------------------------------------------------------------------
	// --- Display texts ----------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------
	/**
	 * @return The symbol of the SI prefix, e.g. "k", or "?" for null.
	 */
	public String getDisplayTextForEnergyUnitFactorPrefixSI(EnergyUnitFactorPrefixSI siPrefix) {
		if (siPrefix == null) return "?";
		// The enum value is read as "name, symbol": index 1 is the symbol, and index 0, used for
		// names below, is the name. A value without a comma would throw
		// ArrayIndexOutOfBoundsException.
		return siPrefix.value().split(",")[1].trim();
	}

	/**
	 * @return The symbol of the time unit, e.g. "h", or "ms ?" for null.
	 */
	public String getDisplayTextForTimeUnit(TimeUnit timeUnit) {
		if (timeUnit == null) return "ms ?";
		return timeUnit.value().split(",")[1].trim();
	}

	/**
	 * @return The energy amount as text, e.g. "2.5 kWh", or an empty text for null.
	 */
	public String getDisplayTextForEnergyAmount(EnergyAmount energyAmount, int decimals) {
		if (energyAmount == null) return "";
		// Example: 2.456 with one decimal rounds to 2.5 and gives "2.5 kWh" for kilo and hour; a
		// missing prefix shows as "?".
		return GlobalInfo.round(energyAmount.getValue(), decimals) + " " + getDisplayTextForEnergyUnitFactorPrefixSI(energyAmount.getSIPrefix()) + "W"
				+ getDisplayTextForTimeUnit(energyAmount.getTimeUnit());
	}

	/**
	 * @param energyFlowInWatt the energy flow
	 * @param useSymbols true for the unit as symbols, e.g. "3.0 kW", false for names, e.g. "3.0 kilo watt"
	 * @return The energy flow as text or "?" for null.
	 */
	public String getDisplayTextForAbstractEnergyFlowInWatt(EnergyFlowInWatt energyFlowInWatt, boolean useSymbols) {
		if (energyFlowInWatt == null) return "?";
		if (useSymbols) {
			// The value is printed unrounded.
			return energyFlowInWatt.getValue() + " " + getDisplayTextForEnergyUnitFactorPrefixSI(energyFlowInWatt.getSIPrefix()) + "W";
		}
		String prefixName = "";
		// No prefix name is written for a missing or NONE_0 prefix, giving e.g. "3.0 watt".
		if (energyFlowInWatt.getSIPrefix() != null && energyFlowInWatt.getSIPrefix() != EnergyUnitFactorPrefixSI.NONE_0) {
			prefixName = energyFlowInWatt.getSIPrefix().value().split(",")[0].trim() + " ";
		}
		return energyFlowInWatt.getValue() + " " + prefixName + "watt";
	}

	/**
	 * @param abstractDuration the duration
	 * @param useSymbols true for the unit as symbol, e.g. "90 s", false for its name, e.g. "90 second"
	 * @return The duration as text or an empty text for a duration without value.
	 */
	public String getDisplayTextForAbstractDuration(AbstractDuration abstractDuration, boolean useSymbols) {
		if (abstractDuration instanceof Duration == false) return "";
		Duration duration = (Duration) abstractDuration;
		// A missing unit is shown as milliseconds; index 1 picks the symbol and index 0 the name
		// from the "name, symbol" value.
		TimeUnit unit = duration.getUnit() == null ? TimeUnit.MILLISECOND_MS : duration.getUnit();
		return duration.getValue() + " " + unit.value().split(",")[useSymbols ? 1 : 0].trim();
	}

}
