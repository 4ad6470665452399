package sollera.evaluation;

import energy.OptionModelController;
import energy.UnitConverter;
import energy.evaluation.AbstractEvaluationStrategy;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyMeasurement;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemStateEvaluation;

import sollera.GroupTreeNodeObject;
import sollera.calculation.EnergyFlowsMeasuredGroupMember;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Base for strategies that turn one group member's states into measured energy flows and storage
 * loads over a global time range.
 */
public abstract class MemberEvaluationStrategy extends AbstractEvaluationStrategy {

	/**
	 * The group evaluation strategy for interaction between the node evaluation strategy during evaluation via the strategy pattern
	 */	
	protected AbstractGroupEvaluationStrategy groupEvaluationStrategy;
	/**
	 * The current tree node
	 */
	protected DefaultMutableTreeNode currentNode;
	/**
	 * The current group tree node object
	 */
	protected GroupTreeNodeObject gtno;
	
	/*
	 * The constructor has the typical evaluation strategy interface
	 */
	public MemberEvaluationStrategy(OptionModelController optionModelController, 
			AbstractGroupEvaluationStrategy groupEvaluationStrategy, 
			DefaultMutableTreeNode currentTreeNode, 
			GroupTreeNodeObject gtno) {
		super(optionModelController);
		this.groupEvaluationStrategy = groupEvaluationStrategy;
		this.currentNode = currentTreeNode;
		this.gtno = gtno;
	}

	/**
	 * Resets the internal states of an evaluation strategy. This is needed if 
	 * the reset of the complete group took place and the single members can't hold
	 * the states any longer, since there are new or changed schedule IDs. They must
	 * be build from scratch and this is initiated by this method.<br>
	 * <br>
	 * Method must be implemented by the sub classes.
	 *
	 */
	public abstract void resetSchedule();
	
	/**
	 * Returns the current {@link TechnicalSystemStateEvaluation} that might be required as being a part of the schedule from the evaluation strategy.
	 * 
	 * @return The current {@link TechnicalSystemStateEvaluation}
	 */
	public abstract TechnicalSystemStateEvaluation getScheduleTechnicalSystemStateEvaluation ();
	
	/**
	 * Sets the current {@link TechnicalSystemStateEvaluation}
	 * 
	 * @param tsse The current {@link TechnicalSystemStateEvaluation}
	 */
	public abstract void setScheduleTechnicalSystemStateEvaluation (TechnicalSystemStateEvaluation tsse);

	/**
	 * This method returns all {@link TechnicalSystemStateEvaluation}s for the time frame that has been specified by the given time stamps.
	 * 
	 * @param globalTimeFrom The timestamp of the beginning of the evaluation time range
	 * @param globalTimeTo The time stamp of the end of the evaluation time range
	 * @return A vector that holds all {@link TechnicalSystemStateEvaluation} elements for the specified evaluation time range
	 */
	public abstract Vector<TechnicalSystemStateEvaluation> getTechnicalSystemStateEvaluationVector(long globalTimeFrom, long globalTimeTo);

	/**
	 * Gets the {@link EnergyFlowsMeasuredGroupMember}.
	 *<br>
	 * This method runs over the given {@link TechnicalSystemStateEvaluation}s 
	 * within the given time frame and create an according
	 * {@link EnergyFlowsMeasuredGroupMember} instance for the respective time range.<br>
	 * <br>
	 * Additionally, the concrete time range is considered. This means, 
	 * that at the global starting time the current state holds and must 
	 * be stored by a duplicate. At the global end time, the current state holds 
	 * before the new state takes place. In this case, a duplicate must also 
	 * be stored for the last index.
	 * 
	 * @param globalTimeFrom The global start time of the evaluation time range
	 * @param globalTimeTo The global end time of the evaluation time range
	 * @return The time series for the energy flows within the given time range represented 
	 * as a {@link EnergyFlowsMeasuredGroupMember}, or null if there is no schedule state
	 */
	public EnergyFlowsMeasuredGroupMember getEnergyFlowsMeasuredGroupMember(long globalTimeFrom, long globalTimeTo) {
		
		//0. Variables 
		//---------------
		HashMap<String, EnergyFlowMeasured> measureHash = this.getNewEnergyFlowMeasuredHash();
		// Zero loads per energy carrier; null if the current schedule state has no storage loads.
		HashMap<EnergyCarrier, EnergyAmount> storageLoads = this.getNewStorageLoadHash();  
		// This series is never filled here, so the result always carries an empty loss series.
		EnergyFlowMeasured energyLosses = this.getNewEnergyFlowMeasured("EnergyLosses", true);
		
		// 1. Get the matching TechnicalSystemStateEvaluation 
		//--------------------------------------
		Vector<TechnicalSystemStateEvaluation> tsseVector =  this.getTechnicalSystemStateEvaluationVector(globalTimeFrom, globalTimeTo);
		// A non-null vector is expected to hold at least one state, since its first and last
		// elements are read without a size check.
		if (tsseVector!=null) {
			//A.1. Add initial values at globalTimeFrom 
			//-----------------------------------------
			this.setInitialEnergyFlows(measureHash, tsseVector.get(0), globalTimeFrom);

			//A.2. Write all energy flows
			//---------------------------
			for (TechnicalSystemStateEvaluation tsse : tsseVector) {
				// A state covers the time up to its global time, starting stateTime earlier.
				// Example: global time 1000, state time 250 gives 750 to 1000.
				long timeRangeTo = tsse.getGlobalTime();
				long timeRangeFrom = timeRangeTo - tsse.getStateTime(); 
				
				for (TechnicalSystemState.UsageOfInterfaces uoi :tsse.getUsageOfInterfaces()) {
					EnergyFlowInWatt efWatt = uoi.getEnergyFlow();
					// The hash is built from the current schedule state's interfaces, so every
					// interface ID here is expected to be among them.
					EnergyFlowMeasured efm = measureHash.get(uoi.getInterfaceID());
					EnergyFlowInWatt efWattNew = null;
					
					// Borders are excluded: a start exactly at globalTimeFrom is already written
					// by setInitialEnergyFlows, and globalTimeTo is written by
					// setFinalEnergyFlows, so no point is added twice.
					if (this.isWithinTimeRange(globalTimeFrom, globalTimeTo, timeRangeFrom, false)==true) {
						// The initial time has already been set ..
						
						efWattNew = this.createNewEnergyFlowInWatt(efWatt.getSIPrefix(), efWatt.getValue());
						EnergyMeasurement em = new EnergyMeasurement();
						em.setPointInTime(timeRangeFrom);
						em.setEnergyFlow(efWattNew);
						// The series is a step series, so this value holds until the next point.
						efm.getMeasurments().add(em);
						
					} // end if: timeRangeFrom > globalTimeFrom
					
				} // end for: uoi 
			} // end for: tsse
			
			//A.3. Add final values at globalTimeTo 
			//-----------------------------------------
			this.setFinalEnergyFlows(measureHash, tsseVector.get(tsseVector.size()-1), globalTimeTo);

			// Get storage loads, if an appropriate storage exists otherwise the hashmap might be null
			storageLoads = this.getStorageLoads(globalTimeTo, tsseVector.get(tsseVector.size()-1));
			
		} else {
			//B.1. If there was no matching TechnicalSystemStateEvaluation - take the last
			//---------------------------------------------------------------------------
			TechnicalSystemStateEvaluation tsse = this.getScheduleTechnicalSystemStateEvaluation();
			// Without any schedule state nothing is written, and the method returns null.
			if (tsse!=null) {
				
				//B.2. Set zero value for globalTimeFrom
				//--------------------------------------------------------------
				for (TechnicalSystemState.UsageOfInterfaces uoi :tsse.getUsageOfInterfaces()) {
					EnergyFlowMeasured efm = measureHash.get(uoi.getInterfaceID());
					EnergyFlowInWatt efWatt = new EnergyFlowInWatt();
					efWatt.setSIPrefix(this.getDefaultSIPrefix());
					efWatt.setValue(0);
					EnergyMeasurement em = new EnergyMeasurement();
					em.setPointInTime(globalTimeFrom);
					em.setEnergyFlow(efWatt);
					efm.getMeasurments().add(em);
					
					//B.3. Set zero value for globalTimeTo
					// -------------------------------------------						
					efWatt = new EnergyFlowInWatt();
					efWatt.setSIPrefix(this.getDefaultSIPrefix());
					efWatt.setValue(0);
					em = new EnergyMeasurement();
					em.setPointInTime(globalTimeTo);
					em.setEnergyFlow(efWatt);
					efm.getMeasurments().add(em);
				} // end for: uoi 				
				
				// B.4. Get storage loads at globalTimeTo, if an appropriate storage exists  
				// otherwise the hashmap might be null
				// -------------------------------------------
				storageLoads = this.getStorageLoads(globalTimeTo, this.getScheduleTechnicalSystemStateEvaluation());
			} // end if: tsse!=null	      
		} // end if tsseVector == null
		
		// C. Write the collected data into a EnergyFlowsMeasuredGroupMember element
		// -------------------------------------------
		EnergyFlowsMeasuredGroupMember efmGroupMember = null;
		// The result uses only the interfaces of the current schedule state; with none, null is
		// returned.
		TechnicalSystemStateEvaluation tsse = this.getScheduleTechnicalSystemStateEvaluation();
		if (tsse!=null) {
			efmGroupMember = new EnergyFlowsMeasuredGroupMember();
			for (TechnicalSystemState.UsageOfInterfaces uoi :tsse.getUsageOfInterfaces()) {
				EnergyFlowMeasured efm = measureHash.get(uoi.getInterfaceID());
				efmGroupMember.addEnergyFlowMeasured(efm,  efm.getInterfaceID(), uoi.getEnergyCarrier());
			} // end for
			// This may be null when the member has no storage.
			efmGroupMember.setStorageLoads(storageLoads);
			efmGroupMember.setEnergyLosses(energyLosses);
		}
		return efmGroupMember;
	}	

	/**
	 * Sets the initial values for the given HashMap of {@link EnergyFlowMeasured}.
	 *
	 * @param measureHash The HashMap with the {@link EnergyFlowMeasured}
	 * @param tsse The {@link TechnicalSystemStateEvaluation}, that is currently active at the global start time
	 * @param globalTimeFrom Global starting time of the evaluation time range
	 */
	protected void setInitialEnergyFlows(HashMap<String, EnergyFlowMeasured> measureHash, TechnicalSystemStateEvaluation tsse, long globalTimeFrom) {
		// Set state time====================================
		long timeRangeTo = tsse.getGlobalTime();
		// This is the start of the first state in the range.
		long timeRangeFrom = timeRangeTo - tsse.getStateTime();
		for (TechnicalSystemState.UsageOfInterfaces uoi :tsse.getUsageOfInterfaces()) {
			EnergyFlowInWatt efWatt = uoi.getEnergyFlow();
			EnergyFlowMeasured efm = measureHash.get(uoi.getInterfaceID());
			EnergyFlowInWatt efWattNew = null;
			
			// If the first state had already started at globalTimeFrom, its flow holds there;
			// otherwise the member has no flow yet and zero is written. Example: state 750 to
			// 1000, start 800 gives the flow; start 700 gives zero.
			if (timeRangeFrom<=globalTimeFrom) {
				efWattNew = this.createNewEnergyFlowInWatt(efWatt.getSIPrefix(), efWatt.getValue());
			} else {
				// Create an energy flow with zero watts
				efWattNew = this.createNewEnergyFlowInWatt(efWatt.getSIPrefix(), 0);
			}

			EnergyMeasurement em = new EnergyMeasurement();
			em.setPointInTime(globalTimeFrom);
			em.setEnergyFlow(efWattNew);
			efm.getMeasurments().add(em);
			
		} // end for: uoi
		
	}

	/**
	 * Sets the final values for the given HashMap of {@link EnergyFlowMeasured}.
	 *  
	 * @param measureHash
	 * @param tsse
	 * @param globalTimeTo
	 */
	protected void setFinalEnergyFlows(HashMap<String, EnergyFlowMeasured> measureHash, TechnicalSystemStateEvaluation tsse, long globalTimeTo) {
		
		// Set state time====================================
		long timeRangeTo = tsse.getGlobalTime();
		for (TechnicalSystemState.UsageOfInterfaces uoi :tsse.getUsageOfInterfaces()) {
			EnergyFlowInWatt efWatt = uoi.getEnergyFlow();
			EnergyFlowMeasured efm = measureHash.get(uoi.getInterfaceID());
			EnergyFlowInWatt efWattNew = null;
			
			// If the last state ends before globalTimeTo, its flow is written and then zero at the
			// same point, so the step series drops to zero at the end.
			if (timeRangeTo<globalTimeTo) {
				//Before writing a possible zero value, set the previous energy flow an globalTimeTo
				efWattNew = this.createNewEnergyFlowInWatt(efWatt.getSIPrefix(), efWatt.getValue());
				EnergyMeasurement em = new EnergyMeasurement();
				em.setPointInTime(globalTimeTo);
				em.setEnergyFlow(efWattNew);
				efm.getMeasurments().add(em);
				
				// Set an energy flow with zero watts
				efWattNew = this.createNewEnergyFlowInWatt(efWatt.getSIPrefix(), 0);
				
			} else {
				// The last state still holds at globalTimeTo, so its flow is kept.
				efWattNew = this.createNewEnergyFlowInWatt(efWatt.getSIPrefix(), efWatt.getValue());
			}

			EnergyMeasurement em = new EnergyMeasurement();
			em.setPointInTime(globalTimeTo);
			em.setEnergyFlow(efWattNew);
			efm.getMeasurments().add(em);
			
		} // end for: uoi		
	}

	/**
	 * Gets the storage loads at the given time.
	 * <br>
	 * For every storage load, the corresponding {@link TechnicalSystemState.UsageOfInterfaces} is
	 * looked up and the value of the storage load is stored for its energy carrier.<br>
	 * <br>
	 * This methods considers the time frame, because if the global time for which the state is picked up is before the timeTo value of the 
	 * {@link TechnicalSystemStateEvaluation}, the energy flowed into the storage after the global time is subtracted.
	 * 
	 * If there is no storage load attached at all, null is returned.
	 * 
	 * @param globalTimeTo The time, for which the storage load must be picked up
	 * @param tsseLast The last {@link TechnicalSystemStateEvaluation} that might be the last state withing the storage time range, but after a new state might occur
	 * @return A HashMap with all EnergyCarriers and their values at the requested time
	 */
	protected HashMap<EnergyCarrier, EnergyAmount> getStorageLoads(long globalTimeTo, TechnicalSystemStateEvaluation tsseLast) {
		
		// This is null when the schedule state has no storage loads, and then null is returned
		// unchanged.
		HashMap<EnergyCarrier, EnergyAmount> storageLoads = this.getNewStorageLoadHash(); 

		if (storageLoads!=null) {
			long timeRangeTo = tsseLast.getGlobalTime();
			long timeRangeFrom = timeRangeTo - tsseLast.getStateTime();


			//========================================================================================
			// If the globalTimeTo is outside the range of TSSE, which is the last of the tsse vector,
			// it must be started to run backwards through the tree - up to the last time, where the 
			// globalTimeTo was within a time range of a tsse.
			//========================================================================================
			if (timeRangeFrom>globalTimeTo) {
				
				// Walks up the parent chain until a state starts at or before globalTimeTo,
				// stopping at the root.
				while (timeRangeFrom>globalTimeTo) {
					if (tsseLast.getParent()!=null) {
						tsseLast = tsseLast.getParent();
						timeRangeTo = tsseLast.getGlobalTime();
						timeRangeFrom = timeRangeTo - tsseLast.getStateTime();
						
						if (timeRangeFrom<=globalTimeTo) break;
					} else {
						break;
					}
				}
				
				// If even the root starts too late, the initial state is used, except for schedule
				// lists.
				if (timeRangeFrom>globalTimeTo && !(this instanceof MemberEvaluationStrategyScheduList)) {
					// No earlier state was found - fall back to the initial state
					TechnicalSystemState tssInitial = this.getEvaluationProcess().getInitialTechnicalSystemState();
					tsseLast = this.optionModelController.convertToTechnicalSystemStateEvaluation(tssInitial);
				}
			}

			// Eventually run through all storageLoads =====================
			for (TechnicalSystemState.StorageLoads sl:tsseLast.getStorageLoads()) {
				TechnicalSystemState.UsageOfInterfaces uoi = this.optionModelController.getUsageOfInterfaces(tsseLast.getUsageOfInterfaces(), sl.getInterfaceID());
				EnergyAmount storageLoad = this.optionModelController.copyEnergyAmount(sl.getStorageLoad());
				// If globalTimeTo is at or after the state's end, the recorded load applies.
				if (globalTimeTo>=timeRangeTo) {
					storageLoads.put(uoi.getEnergyCarrier(), storageLoad);
				} else if (this.isWithinTimeRange(timeRangeFrom, timeRangeTo, globalTimeTo, true)==true) {
					
					// Get the delta in energy and adapt the value
					//---------------------------------------
					EnergyFlowInWatt efInWatt = this.optionModelController.copyEnergyFlowInWatt(uoi.getEnergyFlow());
					// The flow is converted to the storage's SI prefix so flow and load share a
					// unit.
					EnergyFlowInWatt efInWattStorageSI = UnitConverter.convertEnergyFlowInWatt(efInWatt, storageLoad.getSIPrefix());
					
					double flowValue = efInWattStorageSI.getValue();
					// Any positive value is of course a flow into the storage
					
					long dtLong = timeRangeTo - globalTimeTo;
					// The duration is converted into the storage's time unit before multiplying.
					double dtDouble = UnitConverter.convertDuration(dtLong, storageLoad.getTimeUnit());

					//Calculate the energy which is increases the load
					double deDouble = dtDouble * flowValue;
					
					//Calculate the load at globalTimeTo
					//Amount = Storage Load - delta
					double flowValueForGlobalTimeTo = storageLoad.getValue() - deDouble;
					
					// The Load is always a positive value ..
					if (flowValueForGlobalTimeTo<0) flowValueForGlobalTimeTo = 0.0; 
					// The load is wound back by the energy that flowed after globalTimeTo and kept
					// at zero or above. Example: load 10, flow 2, 3 time units later gives 10 - 6
					// = 4.
					storageLoad.setValue(flowValueForGlobalTimeTo);
					storageLoads.put(uoi.getEnergyCarrier(), storageLoad);
					
				} else {
					// If globalTimeTo lies before this state's start, the load is taken as
					// recorded.
					storageLoads.put(uoi.getEnergyCarrier(), storageLoad);
				}
			} // end for: storageLoads
		} // end if: storageLoads != null
		
		return storageLoads;
		
	}
	
	/**
	 * Gets the new energy flow measured hash.
	 *
	 * @return the new energy flow measured hash
	 */
	protected HashMap<String, EnergyFlowMeasured> getNewEnergyFlowMeasuredHash() {
		HashMap<String, EnergyFlowMeasured> measureHash = new HashMap<String, EnergyFlowMeasured>();
		TechnicalSystemStateEvaluation tsseSchedule = this.getScheduleTechnicalSystemStateEvaluation();
		if (tsseSchedule!=null) {
			List<TechnicalSystemState.UsageOfInterfaces> uoiList = tsseSchedule.getUsageOfInterfaces();
			// One empty step series is created per interface of the current schedule state.
			if (uoiList.size()>0) {
				// Create an own HashMap for the interface.
				for (TechnicalSystemState.UsageOfInterfaces uoi :uoiList) {
					measureHash.put(uoi.getInterfaceID(), this.getNewEnergyFlowMeasured(uoi.getInterfaceID(), true));
				} // end for: all usageOfInterfaces
			} // end if: uoiList.size>0	
		} // end if: tsseSchedule!=null
		return measureHash;
	}
	
	/**
	 * Gets a new storage load hash with zero values for each energy carrier.
	 *
	 * @return the new storage load hash or null, if there are no storage loads
	 */
	protected HashMap<EnergyCarrier, EnergyAmount> getNewStorageLoadHash() {
		HashMap<EnergyCarrier, EnergyAmount> storageLoadHash = new HashMap<EnergyCarrier, EnergyAmount>();
		TechnicalSystemStateEvaluation tsseSchedule = this.getScheduleTechnicalSystemStateEvaluation();
		if (tsseSchedule!=null) {
			List<TechnicalSystemState.StorageLoads> storageLoadsList = tsseSchedule.getStorageLoads();

			// Run through the storage loads and look up the interface 
			// for the loads in the UsageOfInterfaces 
			if (storageLoadsList.size()>0) {
				// Create an own HashMap for the storage loads.
				for (TechnicalSystemState.StorageLoads sl :storageLoadsList) {
					// The load is stored under the energy carrier of its interface, so two loads
					// on the same carrier share one entry.
					TechnicalSystemState.UsageOfInterfaces uoi = this.optionModelController.getUsageOfInterfaces(tsseSchedule.getUsageOfInterfaces(), sl.getInterfaceID());
					EnergyAmount ea = new EnergyAmount();
					ea.setValue(0);
					ea.setSIPrefix(sl.getStorageLoad().getSIPrefix());
					ea.setTimeUnit(sl.getStorageLoad().getTimeUnit());
					storageLoadHash.put(uoi.getEnergyCarrier(), ea);
				} // end for: all storage loads
			} // end if: storageLoadsList.size>0	
		} // end if: tsseSchedule!=null
		
		//If there was no storage load in the tree, the hash map is null
		if (storageLoadHash.size()==0) storageLoadHash = null;
		
		return storageLoadHash;
	}
	
	/**
	 * Gets the new energy flow measured.
	 *
	 * @param interfaceID the interface id
	 * @param isStepSeries the is step series
	 * @return the new energy flow measured
	 */
	protected EnergyFlowMeasured getNewEnergyFlowMeasured(String interfaceID, boolean isStepSeries) {
		EnergyFlowMeasured efm = new EnergyFlowMeasured();
		efm.setInterfaceID(interfaceID);
		// A step series holds each value until the next measurement.
		efm.setStepSeries(isStepSeries);
		return efm;
	}

	/**
	 * Creates a new energy flow in watt.
	 *
	 * @param siPrefix the SI Prefix
	 * @param value the value
	 * @return the energy flow in watt
	 */
	protected EnergyFlowInWatt createNewEnergyFlowInWatt(EnergyUnitFactorPrefixSI siPrefix, double value) {
		EnergyFlowInWatt efWatt = new EnergyFlowInWatt();
		efWatt.setSIPrefix(siPrefix);
		efWatt.setValue(value);
		return efWatt;
	}

	/**
	 * This method checks, if the time to check of a check point is within a time borders.
	 * The check point is considered to be within, if it is equal to one of the boarders or inside.
	 * 
	 * @param timeRangeFrom The start of the time range
	 * @param timeRangeTo The end of the time range
	 * @param pointInTimeToCheck The time value that needs to lay within the time range
	 * @return True, if the pointInTimeToCheck is within the time range
	 */
	protected boolean isWithinTimeRange(long timeRangeFrom, long timeRangeTo, long pointInTimeToCheck) {
		return this.isWithinTimeRange(timeRangeFrom, timeRangeTo, pointInTimeToCheck, true);
	}
	
	/**
	 * This method checks, if the time to check of a check point is within a time borders.
	 * The pointInTimeToCheck is considered to be within, if it is equal to one of the boarders and the parameter includeBorders is set to "true", or just inside.
	 * 
	 * @param timeRangeFrom The start of the time range
	 * @param timeRangeTo The end of the time range
	 * @param pointInTimeToCheck The time value that needs to lay within the time range
	 * @param includeBorders If the value must just be inside the range of if it also must be equal to the boarders
	 * @return True, if the pointInTimeToCheck is within the time range
	 */
	protected boolean isWithinTimeRange(long timeRangeFrom, long timeRangeTo, long pointInTimeToCheck, boolean includeBorders) {
		// With borders included the check is closed, otherwise open. Example: range 100 to 200,
		// point 100 is inside only when borders are included.
		if (includeBorders) {
			if (pointInTimeToCheck>=timeRangeFrom && 
					pointInTimeToCheck<=timeRangeTo) {
				return true;
			}
		} else {
			if (pointInTimeToCheck>timeRangeFrom && 
					pointInTimeToCheck<timeRangeTo) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Vector<JComponent> getCustomToolBarElements() {
		// This strategy adds no tool bar elements.
		return null;
	}

	@Override
	public void runEvaluation() {
	}

}
