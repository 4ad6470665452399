package sollera.evaluation;

import energy.OptionModelController;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.persistence.SerialClone;
import energy.schedule.ScheduleController;
import energy.schedule.persistence.ScheduleList_StorageHandler;

import sollera.GroupTreeNodeObject;

import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class specifies how to handle a ScheduleList in EvaluationProcessGroup, therefore the ScheduleController of the EvaluationProcessGroup has to be given in the constructor.
 * @see sollera.evaluation.EvaluationProcessGroup
 */
public class MemberEvaluationStrategyScheduList extends MemberEvaluationStrategy{

	private ScheduleController scheduleController;
	/**
	 * Set only when the schedule list is empty; while set, the lazy lookup in
	 * getScheduleTechnicalSystemStateEvaluation returns null instead of searching again.
	 */
	private boolean skipSystem = false;
	/** The selected Schedule object */  
	private Schedule scheduleSelected;
	
	/** the selected TechnicalSystemStateEvaluation from the Schedule  */  
	private TechnicalSystemStateEvaluation tsseSchedule;
	/** the Vector of the TechnicalSystemStateEvaluations of the selected Schedule */  
	private Vector<TechnicalSystemStateEvaluation> tsseVector;
	/** the Vector index for the next search */  
	private int vectorIndex;	
		
	/**
	 * Creates the evaluation strategy for a ScheduleList member.  
	 * @see MemberEvaluationStrategy
	 */
	public MemberEvaluationStrategyScheduList(OptionModelController optionModelController, AbstractGroupEvaluationStrategy groupEvaluationStrategy, DefaultMutableTreeNode currentTreeNode, GroupTreeNodeObject gtno, ScheduleController scheduleController){
		super(optionModelController, groupEvaluationStrategy, currentTreeNode, gtno);
		this.scheduleController = scheduleController;
	}
	
	/**
	 * @return the scheduleController
	 */
	public ScheduleController getScheduleController() {
		return scheduleController;
	}
	
	/**
	 * This method resets an existing schedule
	 * @see MemberEvaluationStrategy#resetSchedule()
	 */
	@Override
	public void resetSchedule(){
		this.tsseSchedule = getInitialTechnicalSystemStateEvaluation();
	}
	
	/**
	 * This method returns the actual TechnicalSystemStateEvaluation of this EvaluationProcess. <br>
	 * In order to broaden the loading process, a lazy load method is implemented here. <br>
	 * @return - a TechnicalSystemStateEvaluation
	 * @see energy.optionModel.TechnicalSystemStateEvaluation
	 */
	@Override
	public TechnicalSystemStateEvaluation getScheduleTechnicalSystemStateEvaluation() {
		// Lazy load, skipped for a system flagged as having no schedule. Only resetSchedule or
		// getInitialTechnicalSystemStateEvaluation clears that flag and searches the list again.
		if (this.tsseSchedule == null && skipSystem==false) {
			this.tsseSchedule = getInitialTechnicalSystemStateEvaluation();
		}
		return this.tsseSchedule;
	}
	/**
	 * This method sets the given TechnicalSystemStateEvaluation as a global available on the EvaluationProcess. <br>
	 * @see energy.optionModel.TechnicalSystemStateEvaluation
	 */
	@Override
	public void setScheduleTechnicalSystemStateEvaluation(TechnicalSystemStateEvaluation tsseSchedule) {
		this.tsseSchedule = tsseSchedule;
	}

	/**
	 * This method returns the first TechnicalSystemStateEvaluation of this EvaluationProcess. <br>
	 * @return - a TechnicalSystemStateEvaluation
	 * @see energy.optionModel.TechnicalSystemStateEvaluation
	 */
	@Override
	public TechnicalSystemStateEvaluation getInitialTechnicalSystemStateEvaluation() {

		// Cleared on every call so that a list which gained schedules since the last call is
		// checked again.
		skipSystem = false;
		TechnicalSystemStateEvaluation tsse = null;
		ScheduleList scheduleList = scheduleController.getScheduleList();
		// Check the Schedules of the ScheduleList
		if (scheduleList.getSchedules().size()==0) {
			this.print(gtno.getSystemDescription(false) + ": No Schedule coud be found! => Skipping the system!", true);
			skipSystem = true;
			// -1 marks "no selection", so a later call that finds several schedules asks the group
			// strategy to decide.
			setScheduleIndexSelected(-1);
		}
		// If there is only one Schedule, then is will be the selected one and the schedule ListSelectionIndex will be set asignly
		else if (scheduleList.getSchedules().size()==1) {
			this.scheduleSelected = scheduleList.getSchedules().get(0);
			this.setScheduleIndexSelected(0);
		}
		else {
			// If there are more than one Schedules, then search for the best meets the defined objective.
			if (getScheduleIndexSelected()!=-1) {
				// A stored index is reused, so repeated resets keep the same schedule instead of
				// deciding again.
				this.scheduleSelected = scheduleList.getSchedules().get(getScheduleIndexSelected());
			}
			else {
				this.scheduleSelected = groupEvaluationStrategy.meetDecisionForScheduleList(currentNode, gtno, scheduleList);
				// indexOf gives -1 if the decision is null or not in the list, so the next call
				// decides again.
				this.setScheduleIndexSelected(scheduleList.getSchedules().indexOf(this.scheduleSelected));
			}
		}
		// Try to access the first TechnicalSystemStateEvaluation within the Schedule
		if (this.scheduleSelected!=null) {
			// Searches in getTechnicalSystemStateEvaluationVector restart from the earliest state
			// of the schedule.
			vectorIndex = 0;
			tsse = getVectorOfTechnicalSystemStateEvaluation().get(vectorIndex);
		}
		return tsse;
	}

	/**
	 * The field scheduleIndexSelected is used for selecting one Schedule
	 * @return the tsseScheduleListSelection
	 */
	public int getScheduleIndexSelected() {
		return scheduleIndexSelected;
	}
	/**
	 * The field scheduleIndexSelected is used for selecting one Schedule
	 * @param tsseScheduleListSelection the tsseScheduleListSelection to set
	 */
	private void setScheduleIndexSelected(int tsseScheduleListSelection) {
		this.scheduleIndexSelected = tsseScheduleListSelection;
	}
	/**
	 * Holds -1 until set, so with several schedules the first lookup lets the group strategy decide.
	 */
	private int scheduleIndexSelected = -1;	
	
	/**
	 * This method fills a Vector with the TechnicalSystemStateEvaluations of the selected Schedule
	 * @return the Vector of TechnicalSystemStateEvaluations
	 */
	private Vector<TechnicalSystemStateEvaluation> getVectorOfTechnicalSystemStateEvaluation() {
		// At the first call convert the schedule data to a TechnicalSystemStateEvaluation Vector
		if (tsseVector==null) {
			// Initialize the Vector
			tsseVector = new Vector<TechnicalSystemStateEvaluation>();
		}
		if (this.scheduleSelected != null) {
			// Fill the Vector if a) it is not filled or b) the Schedule ends at another time than the Vector
			boolean fillVector = false;
			if (tsseVector.size() != 0) {
				// Polls every 10 ms until the selected schedule carries its final state. An
				// interrupt is printed, kept set and returns the vector as it is.
				while (scheduleSelected.getTechnicalSystemStateEvaluation()==null) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
						Thread.currentThread().interrupt();
						return tsseVector;
					}
				}
				TechnicalSystemStateEvaluation tsseFromSchedule = scheduleSelected.getTechnicalSystemStateEvaluation();
				TechnicalSystemStateEvaluation tsseFromVector = tsseVector.get(tsseVector.size()-1);
				// Equal end times mean the vector already reaches the end of the schedule, so no
				// copy or conversion is needed.
				if (tsseFromSchedule.getGlobalTime() != tsseFromVector.getGlobalTime()) {
					fillVector = true;
				}
			} else {
				fillVector = true;
			}
			if (fillVector) {
				// Converts a clone so that the selected schedule itself is not changed.
				Schedule scheduleCopy = getScheduleCopy(this.scheduleSelected);
				//Convert the ScheduleSerial to ScheduleList
				ScheduleList_StorageHandler.convertToListSchedule(scheduleCopy);
				// Only states strictly later than the current last entry are appended, so the
				// vector stays strictly ascending in global time. Example: the vector ends at 300
				// and states come in as 100, 200, 300, 400; only 400 is added.
				for (int i = scheduleCopy.getTechnicalSystemStateList().size()-1; i>=0; i--) {
					TechnicalSystemStateEvaluation tsseWork = scheduleCopy.getTechnicalSystemStateList().get(i);
					if (tsseVector.size() == 0) {
						tsseVector.add(tsseWork);
					} else if (tsseWork.getGlobalTime() > tsseVector.get(tsseVector.size()-1).getGlobalTime()) {
						tsseVector.add(tsseWork);		
					}					
				}
			}
		}
		return tsseVector;
	}
	
	/**
	 * This method adds a given TechnicalSystemStateEvaluation to the TSSE Vector
	 * @param tsse2Add
	 */
	public void append(TechnicalSystemStateEvaluation tsse2Add) {
		// The clone is cut from its parent chain, so the vector holds a standalone entry. It is
		// dropped if no lookup has created the vector yet.
		TechnicalSystemStateEvaluation tsseCopy = SerialClone.clone(tsse2Add);
		tsseCopy.setParent(null);
		if (this.tsseVector != null) {
			this.tsseVector.add(tsseCopy);
		}
	}
	
	/**
	 * This method returns a copy of the submitted Schedule
	 * @param scheduleToCopy
	 * @return the Schedule copy
	 */
	private Schedule getScheduleCopy(Schedule scheduleToCopy) {
		Schedule copy=null;
		// Cloning holds the schedule's monitor, so it waits for other code synchronized on the
		// same schedule.
		synchronized (scheduleToCopy) {
			if (scheduleToCopy!=null) {
				copy = SerialClone.clone(scheduleToCopy);
			}
		}
		return copy;
	}

	/**
	 * Returns the states whose interval overlaps [globalTimeFrom, globalTimeTo], scanning from
	 * vectorIndex. Returns null if none overlap.
	 */
	@Override
	public Vector<TechnicalSystemStateEvaluation> getTechnicalSystemStateEvaluationVector(long globalTimeFrom, long globalTimeTo) {
		Vector<TechnicalSystemStateEvaluation> tsseVector = new Vector<TechnicalSystemStateEvaluation>();
		TechnicalSystemStateEvaluation tsse = null;
		for (int i=vectorIndex; i<getVectorOfTechnicalSystemStateEvaluation().size(); i++){
			tsse = getVectorOfTechnicalSystemStateEvaluation().get(i);
			long timeRangeTo = tsse.getGlobalTime();
			// A state covers the time up to its global time. Example: global time 900 and state
			// time 300 cover 600 to 900.
			long timeRangeFrom = timeRangeTo - tsse.getStateTime();
			// The vector is ascending, so the first state that starts after globalTimeTo ends the
			// scan.
			if (timeRangeFrom>globalTimeTo) {
				break;
			} else if (timeRangeTo > globalTimeFrom && (isWithinTimeRange(timeRangeFrom, timeRangeTo, globalTimeFrom) || isWithinTimeRange(timeRangeFrom, timeRangeTo, globalTimeTo)
					|| isWithinTimeRange(globalTimeFrom, globalTimeTo, timeRangeFrom) || isWithinTimeRange(globalTimeFrom, globalTimeTo, timeRangeTo))) {
				tsseVector.add(tsse);
			} else {
				if (tsseVector.size()>0) {
					// The next scan restarts at the last matched state, so a state that straddles
					// the boundary is found again. Example: matches at 3 and 4 and a miss at 5
					// give vectorIndex 4.
					vectorIndex = i-1; 
					break;	
				}
			}
		}
		if (tsseVector.size()==0) {
			// In order to force the use of the last known TSS => we have to set that to null!
			tsseVector=null;
		}
		return tsseVector;
	}

}
