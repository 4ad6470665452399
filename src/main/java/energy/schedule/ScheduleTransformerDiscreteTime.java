package energy.schedule;

import energy.GlobalInfo;
import energy.optionModel.EnergyAmount;
import energy.optionModel.Schedule;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.persistence.SerialClone;
import energy.schedule.persistence.ScheduleList_StorageHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * This class can be used to transform 
 * Schedules to a discrete time representation with a user defined time step.  
 * 
 * For each discrete point in time the state evaluation covering that point in time is cloned.
 * If the point in time lies between two state evaluations, the cumulated costs and energy amounts of
 * the UsageOfInterfaces, the StorageLoads, the energy losses, the state costs and the resulting costs
 * are interpolated linearly over time between the previous and the current state evaluation.
 * 
 * The state time of the first transformed state evaluation is set to 0, all others get the time step.
 */
public class ScheduleTransformerDiscreteTime {

	/**
	 * global start time of all schedules to be transformed.
	 * see {@link TechnicalSystemStateEvaluation#getGlobalTime()}.
	 */
	private long startTime;
	
	/**
	 * global time step. see {@link TechnicalSystemStateEvaluation#getGlobalTime()}.
	 */
	private long timeStep;
	
	/////////////////////////////////////////////////////////////
	
	/**
	 * The list of Schedules to be transformed 
	 */
	private List<Schedule> scheduleListToTransform;
	
	/**
	 * A Schedule to be transformed
	 */
	private Schedule scheduleToTransform;
	
	/////////////////////////////////////////////////////////////
	
	/**
	 * Transformed schedule list
	 */
	private List<Schedule> transformedScheduleList;

	/**
	 * Transformed schedule
	 */
	private Schedule transformedSchedule;
	
	/**
	 * The index of the last searched entry in a TechnicalSystemStateEvaluation list.
	 */
	private Integer lastSearchIndex;
	
	
	/**
	 * Constructor 
	 * @param scheduleListToTransform
	 * @param startTime
	 * @param timeStep
	 */
	public ScheduleTransformerDiscreteTime(List<Schedule> scheduleListToTransform, long startTime, long timeStep) {
		this.scheduleListToTransform = scheduleListToTransform;
		this.startTime = startTime;
		this.timeStep = timeStep;
		// All transformation work happens here in the constructor; the getters only return
		// results.
		this.initialize();
	}
	
	
	/**
	 * Constructor 
	 * @param scheduleToTransform
	 * @param startTime
	 * @param timeStep
	 */
	public ScheduleTransformerDiscreteTime(Schedule scheduleToTransform, long startTime, long timeStep) {
		this.scheduleToTransform = scheduleToTransform;
		this.startTime = startTime;
		this.timeStep = timeStep;
		this.initialize();
	}
	
	
	private void initialize() {
		// A single schedule takes precedence over a list if both are set.
		if (this.scheduleToTransform != null) {
			this.setTransformedSchedule(this.getScheduleDiscreteTime(this.scheduleToTransform, startTime, timeStep));
		} else if (this.scheduleListToTransform != null) {
			for (Schedule scheduleSource : this.scheduleListToTransform) {
				Schedule scheduleDestin = this.getScheduleDiscreteTime(scheduleSource, startTime, timeStep);
				// Schedules that yield null are skipped; if none are added, the transformed list
				// stays null rather than empty.
				if (scheduleDestin != null) {
					this.addToTransformedScheduleList(scheduleDestin);
				}
			}
		}
	}


	public Schedule getTransformedSchedule() {
		return transformedSchedule;
	}
	
	private void setTransformedSchedule(Schedule transformedSchedule) {
		this.transformedSchedule = transformedSchedule;
	}
	
	
	
	public List<Schedule> getTransformedScheduleList() {
		return transformedScheduleList;
	}
	
	private void addToTransformedScheduleList(Schedule newSchedule) {
		if (this.transformedScheduleList==null) {
			this.transformedScheduleList = new ArrayList<Schedule>();
		}
		this.transformedScheduleList.add(newSchedule);
	}
	
	
	/**
	 * Clones a Schedule and returns the transformed clone with a discrete time scale
	 * @param sTT
	 * @param startTime
	 * @param timeStep
	 * @return discrete Schedule, or null if the transformation failed
	 */
	private Schedule getScheduleDiscreteTime(Schedule sTT, long startTime, long timeStep) {
		
		Schedule transSchedule = null;
		try {
			// ----------------------------------------------------------------------------- clone given schedule
			transSchedule = SerialClone.clone(sTT);
			transSchedule.setTechnicalSystemStateEvaluation(null);
			transSchedule.getTechnicalSystemStateList().clear();
			
			// ----------------------------------------------------------------------------- convert the given schedule to a list of states
			ScheduleList_StorageHandler.convertToListSchedule(sTT);

			// The list holds the latest state at index 0, so the last index gives the end time of
			// the earliest state and index 0 the end time of the latest state.
			long scheduleStartTime = sTT.getTechnicalSystemStateList().get(sTT.getTechnicalSystemStateList().size()-1).getGlobalTime();
			long timeLast = sTT.getTechnicalSystemStateList().get(0).getGlobalTime();
			TechnicalSystemStateEvaluation tsseTimeRange, tssePrevious, tsseTimeStep;
			
			// timeStep must be positive, or the loop never ends. Example: startTime 0, timeStep 10
			// and timeLast 35 give the points 0, 10, 20 and 30.
			for (long time=startTime; time<=timeLast; time+=timeStep) {
				
				// ----------------------------------------------------------------------------- Get the TSSE interval capturing the given time
				tsseTimeRange = this.getTechnicalSystemStateEvaluationForPointInTime(sTT.getTechnicalSystemStateList(), time);
				
				// ----------------------------------------------------------------------------- 
				if (tsseTimeRange!=null) {
					
					tssePrevious = null;
					// The search index points at the found state, so index + 1 is the state just
					// before it in time.
					int previousStateIndex = this.getLastSearchIndex()+1;
					if (previousStateIndex <= sTT.getTechnicalSystemStateList().size()-1) {
						tssePrevious = sTT.getTechnicalSystemStateList().get(previousStateIndex);
					}	
					
					// The found state is cloned so the source schedule stays unchanged.
					tsseTimeStep = SerialClone.clone(tsseTimeRange);
					tsseTimeStep.setGlobalTime(time);
					
					
					// Only the first discrete point gets state time 0; every other point covers
					// one time step.
					if (time==scheduleStartTime || time==startTime) {
						// ----- first state of the schedule, state time=0 ----------------
						tsseTimeStep.setStateTime(0);  
					} else {
						tsseTimeStep.setStateTime(timeStep);
					}
									
					// Interpolation only happens when the point lies strictly before the end of
					// the found state and an earlier state exists; at the end time the cloned
					// values already fit.
					if (tssePrevious!=null & tsseTimeRange.getGlobalTime()!= time) {
						
						// ----------------------------------------------------------------------------- interpolate between the previous and the current state
						
						long time1 = tssePrevious.getGlobalTime();
						long time2 = tsseTimeRange.getGlobalTime(); 
						
						UsageOfInterfaces uoi1, uoi2;
						// UsageOfInterfaces
						for (UsageOfInterfaces uoi : tsseTimeStep.getUsageOfInterfaces()) {
							
							// ----------------------------------------------------------------------------- interpolate the costs cumulation
							String interfaceID = uoi.getInterfaceID();
							// The previous state must contain every interface ID of the current
							// one, otherwise uoi1 is null.
							uoi1 = getUsageOfInterfaces(tssePrevious, interfaceID); 
							// Values are changed in place on the clone.
							uoi2 = uoi; // current one...
							
							double costCum1 = uoi1.getCostsCumulated();
							double costCum2 = uoi2.getCostsCumulated();
							
							// Linear example: previous state at time 100 with costs 2, current at
							// 200 with costs 6, point 150 gives 4.
							double costCum2New = GlobalInfo.interpolateLinearOverTime(time1, costCum1, time2, costCum2, time);
							uoi2.setCostsCumulated(costCum2New);
							
							// ----------------------------------------------------------------------------- interpolate the energy amount cumulation
							EnergyAmount eaCum1 = uoi1.getEnergyAmountCumulated();
							EnergyAmount eaCum2 = uoi2.getEnergyAmountCumulated();
							
							double eaCum2New = GlobalInfo.interpolateLinearOverTime(time1, eaCum1.getValue(), time2, eaCum2.getValue(),time);
							eaCum2.setValue(eaCum2New);
							
						}
						
						// ----------------------------------------------------------------------------- interpolate the storage loads
						StorageLoads sl1, sl2;
						for (StorageLoads sl : tsseTimeStep.getStorageLoads()) {
							
							String interfaceID = sl.getInterfaceID();
							// The previous state must have a storage load for every interface ID
							// of the current one, otherwise sl1 is null.
							sl1 = getStorageLoad(tssePrevious, interfaceID);
							sl2 = sl;
							
							EnergyAmount eaLoad1 = sl1.getStorageLoad();
							EnergyAmount eaLoad2 = sl2.getStorageLoad();
							
							double eaLoad2NewValue = GlobalInfo.interpolateLinearOverTime(time1, eaLoad1.getValue(), time2, eaLoad2.getValue(), time) ;
							eaLoad2.setValue(eaLoad2NewValue);
						}
						
						// ----------------------------------------------------------------------------- interpolate the resulting energy losses
						EnergyAmount eaLosses1 =  tssePrevious.getEnergyLosses();
						EnergyAmount eaLosses2 =  tsseTimeStep.getEnergyLosses();
						
						// Losses are only interpolated when both states carry them.
						if (eaLosses1!=null && eaLosses2!=null){
							
							double eaLosses2NewValue = GlobalInfo.interpolateLinearOverTime(time1, eaLosses1.getValue(), time2, eaLosses2.getValue(), time) ;
							eaLosses2.setValue(eaLosses2NewValue);
						}
						
						// ----------------------------------------------------------------------------- interpolate the state costs
						double stateCosts1 =  tssePrevious.getStateCosts();
						double stateCosts2 =  tsseTimeStep.getStateCosts();
						
						double stateCosts2New = GlobalInfo.interpolateLinearOverTime(time1, stateCosts1, time2, stateCosts2, time) ;
						tsseTimeStep.setStateCosts(stateCosts2New);
						
						// ----------------------------------------------------------------------------- interpolate the resulting costs
						double resultCosts1 =  tssePrevious.getResultingCosts();
						double resultCosts2 =  tsseTimeStep.getResultingCosts();
						
						double resultCosts2New = GlobalInfo.interpolateLinearOverTime(time1, resultCosts1, time2, resultCosts2, time) ;
						tsseTimeStep.setResultingCosts(resultCosts2New);
					}
					
					// ----------------------------------------------------------------------------- append the new discretized state to the schedule list
					transSchedule.getTechnicalSystemStateList().add(0, tsseTimeStep);
				}						
			}
			// ----------------------------------------------------------------------------- back to normal
			ScheduleList_StorageHandler.convertToTreeSchedule(transSchedule);
			return transSchedule; 
			
		}catch (Exception ex) {
			// On failure no schedule is returned, so a half-built clone is never taken as valid.
			ex.printStackTrace();
			return null; 
		}
		finally {
			
			// Runs on every exit, so the source is always turned back into a tree and the next
			// schedule starts a fresh search.
			ScheduleList_StorageHandler.convertToTreeSchedule(sTT);
			this.setLastSearchIndex(null); // ensure re-initialization of search index
			
		}
	}
	
	
	private StorageLoads getStorageLoad(TechnicalSystemStateEvaluation tsse, String interfaceID) {
		
		// Returns the first match by interface ID, or null if none matches.
		for (int i=0; i<tsse.getStorageLoads().size(); i++) {
			
			if (tsse.getStorageLoads().get(i).getInterfaceID().equals(interfaceID)){
				return tsse.getStorageLoads().get(i);
			}
		}
		
		return null;
	}
	
	private UsageOfInterfaces getUsageOfInterfaces(TechnicalSystemStateEvaluation tsse, String interfaceID) {
		
		for (int i=0; i<tsse.getUsageOfInterfaces().size(); i++) {
			
			if (tsse.getUsageOfInterfaces().get(i).getInterfaceID().equals(interfaceID)) {
				return tsse.getUsageOfInterfaces().get(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the technical system state evaluation for a given point in time from a list of TechnicalSystemStateEvaluation's,
	 * where the latest state is at index 0.
	 * 
	 * Note: Initializes the lastSearchIndex with the last list index, if it is null.
	 * The search starts at the lastSearchIndex and runs towards index 0; the reached index is stored afterwards.
	 * This makes sense, since these methods are often called in a row with ascending pointInTime's.
	 * 
	 * @param tsseList The list of TechnicalSystemStateEvaluation's to search in
	 * @param pointInTime The related point in time
	 * @return The resulting TechnicalSystemStateEvaluation or null
	 * @see #getLastSearchIndex()
	 * @see #setLastSearchIndex(Integer)
	 */
	private TechnicalSystemStateEvaluation getTechnicalSystemStateEvaluationForPointInTime(List<TechnicalSystemStateEvaluation> tsseList, long pointInTime) {
		TechnicalSystemStateEvaluation tsseResult = null;
		Integer searchIndex = this.getLastSearchIndex();
		// A null index starts a new search at the earliest state.
		if (searchIndex==null) {
			searchIndex = tsseList.size()-1;
			this.setLastSearchIndex(searchIndex);
		}
		while (searchIndex>=0) {
			TechnicalSystemStateEvaluation tsse = tsseList.get(searchIndex);
			long timeTo = tsse.getGlobalTime();
			// A state covers the interval from globalTime - stateTime to globalTime, both ends
			// included; on a shared border the earlier state, found first, wins.
			long timeFrom = tsse.getGlobalTime() - tsse.getStateTime();
			// The point lies before this state, so there is no match; the index is kept so the
			// next, later point resumes here.
			if (pointInTime<timeFrom) break;
			if ((pointInTime >= timeFrom) & (pointInTime <= timeTo)) {
				tsseResult = tsse;
				break;
			}
			searchIndex--;
		}
		// --- Save the search index -------------------------
		this.setLastSearchIndex(searchIndex);
		// ---------------------------------------------------
		return tsseResult;
	}
	
	
	
	private void setLastSearchIndex(Integer newLastSearchIndex) {
		this.lastSearchIndex = newLastSearchIndex;
	}
	/**
	 * @return The index of the last searched entry.
	 */
	private Integer getLastSearchIndex() {
		return this.lastSearchIndex;
	}
	
	
	
	
}// class
