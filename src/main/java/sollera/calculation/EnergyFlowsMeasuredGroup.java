package sollera.calculation;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.UnitConverter;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyMeasurement;
import energy.optionModel.EnergyUnitFactorPrefixSI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Keeps one ascending list of all points in time across every added EnergyFlowMeasured and keeps
 * each stored flow aligned to it, so the flows can later be summed index by index.
 */
public class EnergyFlowsMeasuredGroup {

	private OptionModelController optionModelController;
	
	private long globalTimeFrom;
	private long globalTimeTo; 
	
	private Vector<Long> pointsInTimeVector;
	
	private HashMap<DefaultMutableTreeNode, EnergyFlowsMeasuredGroupMember> groupMemberEnergyFlowsMeasured;
	
	public EnergyFlowsMeasuredGroup(OptionModelController optionModelController, long globalTimeFrom, long globalTimeTo) {
		super();
		this.optionModelController = optionModelController;
		this.setGlobalTimeFrom(globalTimeFrom);
		this.setGlobalTimeTo(globalTimeTo);
	}

	public long getGlobalTimeFrom() {
		return globalTimeFrom;
	}
	public void setGlobalTimeFrom(long globalTimeFrom) {
		this.globalTimeFrom = globalTimeFrom;
	}
	
	public long getGlobalTimeTo() {
		return globalTimeTo;
	}
	public void setGlobalTimeTo(long globalTimeTo) {
		this.globalTimeTo = globalTimeTo;
	}
	
	public Vector<Long> getPointsInTimeVector() {
		if (pointsInTimeVector==null) {
			pointsInTimeVector = new Vector<Long>();
		}
		return pointsInTimeVector;
	}
	/**
	 * Returns the index of the first known point later than newPointInTime, 0 if none are known
	 * yet, and the number of known points if every known point is earlier or equal. With
	 * [10, 20, 30], a new point 25 gives 2 and 35 gives 3.
	 */
	private int getNewIndexPositionForNewPointInTime(EnergyFlowMeasured efm, long newPointInTime) {

		int newIndex = this.getPointsInTimeVector().size();
		if (this.getPointsInTimeVector().size()!=0) {
			for (int i = 0; i < this.getPointsInTimeVector().size(); i++) {
				long pointInTime = this.getPointsInTimeVector().get(i);
				if (pointInTime>newPointInTime) {
					newIndex = i;
					break;
				}
			}
		} else {
			newIndex = 0;
		}
		return newIndex;
	}
	
	public HashMap<DefaultMutableTreeNode, EnergyFlowsMeasuredGroupMember> getGroupMemberEnergyFlowsMeasured() {
		if (groupMemberEnergyFlowsMeasured==null) {
			groupMemberEnergyFlowsMeasured = new HashMap<DefaultMutableTreeNode,EnergyFlowsMeasuredGroupMember>();
		}
		return groupMemberEnergyFlowsMeasured;
	}
	public EnergyFlowsMeasuredGroupMember getEnergyFlowsMeasuredGroupMember(DefaultMutableTreeNode treeNode) {
		return this.getGroupMemberEnergyFlowsMeasured().get(treeNode);
	}
	/**
	 * Adds EnergyFlowMeasured objects all at once for a specified tree node
	 * @param treeNode - specified tree node
	 * @param groupMemberEnergyFlows - the EnergyFlowsMeasuredGroupMember object with a vector container with 
	 *                  EnergyFlowMeasured-, the related Interface- and EnergyCarrier-ID's 
	 */
	public void addEnergyFlowsMeasuredGroupMember(DefaultMutableTreeNode treeNode, EnergyFlowsMeasuredGroupMember groupMemberEnergyFlows) {

		if (groupMemberEnergyFlows==null) {
			return;
		}
		
		// Each flow is re-added one by one so that it is aligned to the shared points in time
		// before it is stored.
		for (EnergyFlowMeasuredByInterfaceAndEnergyCarrier efmInCa: groupMemberEnergyFlows) {
			this.addEnergyFlowMeasured(treeNode, efmInCa.getEnergyCarrier(), efmInCa.getInterfaceID(), efmInCa.getEnergyFlowMeasured());
		}				
		// The registered member is the one built by addEnergyFlowMeasured, or below for a member
		// without flows, not the passed object, so storage loads and losses are copied onto it here.
		EnergyFlowsMeasuredGroupMember groupMemberFlowsLocal = this.getGroupMemberEnergyFlowsMeasured().get(treeNode);
		if (groupMemberFlowsLocal==null) {
			groupMemberFlowsLocal = new EnergyFlowsMeasuredGroupMember();
			this.getGroupMemberEnergyFlowsMeasured().put(treeNode, groupMemberFlowsLocal);
		}
		groupMemberFlowsLocal.setStorageLoads(groupMemberEnergyFlows.getStorageLoads());
		groupMemberFlowsLocal.setEnergyLosses(groupMemberEnergyFlows.getEnergyLosses());

	}
	/**
	 * Add a new EnergyFlowMeasured object for a related interfaceID and an EnergyCarrier
	 * considering correct point in time measurements points and adjusting existing ones
	 * @param treeNode
	 * @param energyCarrier
	 * @param interfaceID
	 * @param efm
	 */
	public void addEnergyFlowMeasured(DefaultMutableTreeNode treeNode, EnergyCarrier energyCarrier, String interfaceID, EnergyFlowMeasured efm) {

		int noOfNewBefore = efm.getMeasurments().size();
		int noOfKnownBefore = this.getPointsInTimeVector().size();
		
		// --------------------------------------------------------------------
		// --- Preparation - Expand EnergyFlowMeasured to all known points ----
		// --- in time (by adding additional measurements) --------------------
		// --------------------------------------------------------------------
		if (this.getPointsInTimeVector().size()>0) {
			// Local copy of efm's times, kept in step with the insertions below so that contains()
			// sees the added points.
			Vector<Long> efmTimeVector = this.getTimeVector(efm);
			int newIndex = 0;
			for (int i = 0; i < this.getPointsInTimeVector().size(); i++) {
				long checkTime = this.getPointsInTimeVector().get(i);
				if (efmTimeVector.contains(checkTime)==false) {
					// Known points are visited in ascending order, so newIndex only moves forward.
					// efm must be sorted; a known time after its last measurement is appended.
					while (newIndex<efm.getMeasurments().size() && efm.getMeasurments().get(newIndex).getPointInTime()<checkTime) {
						newIndex++;
					}
					this.addNewPointInTimeToEnergyFlowMeasured(efm, newIndex, checkTime);
					// Keeps efmTimeVector index-aligned with efm's measurements.
					efmTimeVector.add(newIndex, checkTime);
				}
			}
		}
		// --------------------------------------------------------------------
		// --- Step 1: Add current time vector measurement points -------------
		// --------------------------------------------------------------------
		for (int i = 0; i < efm.getMeasurments().size(); i++) {
			EnergyMeasurement em = efm.getMeasurments().get(i);
			long newPointInTime = em.getPointInTime();
			// A time new to the group is also inserted, interpolated or stepped, into every flow
			// already stored, so all earlier flows stay aligned.
			if (this.getPointsInTimeVector().contains(newPointInTime)==false) {
				this.addNewPointInTime(newPointInTime);
			}
			// --- Has the current measure point several values? --------------
			while (i<efm.getMeasurments().size()-1 && efm.getMeasurments().get(i+1).getPointInTime()==newPointInTime) {
				efm.getMeasurments().remove(i+1);
			}
		}
		// --------------------------------------------------------------------
		// --- Step 2: Add current values of EnergyFlowMeasured object --------
		// --------------------------------------------------------------------
		EnergyFlowsMeasuredGroupMember groupMemberFlows = this.getGroupMemberEnergyFlowsMeasured().get(treeNode);
		if (groupMemberFlows==null) {
			groupMemberFlows = new EnergyFlowsMeasuredGroupMember();
			// --- Register the new group member for the tree node --------------
			this.getGroupMemberEnergyFlowsMeasured().put(treeNode, groupMemberFlows);
		}
		// --- Error check - number of measurements----------------------------
		int noOfNewAfter = efm.getMeasurments().size();
		int noOfKnownAfter = this.getPointsInTimeVector().size();
		// After alignment, efm should have exactly one measurement per known point. A mismatch is
		// only printed and efm is stored anyway.
		if (noOfNewAfter!=noOfKnownAfter) {
			System.err.println("Error while adjusting EnergyFlowMeasured: N-New " + noOfNewBefore + "/" + noOfNewAfter + " - N-Known: " + noOfKnownBefore + "/" + noOfKnownAfter + "  measurements (before/after)!");
		}
		// --- Store interface flow in group member vector object ---------------  
		groupMemberFlows.addEnergyFlowMeasured(efm, interfaceID, energyCarrier);
		
	}
	private Vector<Long> getTimeVector(EnergyFlowMeasured efm) {
		Vector<Long> timeVector = new Vector<Long>();
		for (EnergyMeasurement em : efm.getMeasurments()) {
			timeVector.add(em.getPointInTime());
		}
		return timeVector;
	}
	/**
	 * Adds a new point in time to the related EnergyFlowMeasured but the objects are unchanged or empty,
	 * depending on whether the action is executed before other objects had been added, yet.
	 * @param newPointInTime
	 */
	private void addNewPointInTime(long newPointInTime) {
		
		// With no flows stored yet (members without flows only), the position counts the known
		// points at or before the new one: [10, 20, 30] and 25 give 2.
		int newIndexPosition = -1;
		if (this.getGroupMemberEnergyFlowsMeasured().values().stream().allMatch(member -> member.isEmpty())) {
			newIndexPosition = 0;
			for (Long pointIntTime : this.getPointsInTimeVector()) {
				if (pointIntTime>newPointInTime) {
					break;
				} else {
					newIndexPosition++;
				}
			}
		} else {
			// All stored flows share the same points in time, so the index found for the first
			// flow is reused for all of them.
			for (EnergyFlowsMeasuredGroupMember efmgm: this.getGroupMemberEnergyFlowsMeasured().values()) {
				for (EnergyFlowMeasuredByInterfaceAndEnergyCarrier efmic : efmgm) {
					EnergyFlowMeasured efm = efmic.getEnergyFlowMeasured();
					// --- Try get the new index position on first try -------- 
					if (newIndexPosition==-1) {
						newIndexPosition = this.getNewIndexPositionForNewPointInTime(efm, newPointInTime);
					}
					this.addNewPointInTimeToEnergyFlowMeasured(efm, newIndexPosition, newPointInTime);
				}
			}
		}
		// The shared vector is updated after the flows, so the index search above still sees the
		// old points.
		this.getPointsInTimeVector().add(newIndexPosition, newPointInTime);
	}
	/**
	 * This method mainly adds a new measurements point for the current EnergyFlowMeasured and
	 * predicts the energy flow value based on interpolation or an equal stepped value when the related
	 * energy flow measured object represents a step series 
	 * @param efm
	 * @param newIndexPosion
	 * @param newPointInTime
	 */
	private void addNewPointInTimeToEnergyFlowMeasured(EnergyFlowMeasured efm, int newIndexPosion, long newPointInTime) {

		// A measurement is inserted only if the one at this position is later, or at the end. An
		// equal time is left as it is.
		EnergyMeasurement em2 = efm.getMeasurments().get(Math.min(newIndexPosion, efm.getMeasurments().size()-1));
		if (em2.getPointInTime()>newPointInTime || newIndexPosion==efm.getMeasurments().size()) {
			
			// Before the first or after the last measurement, that one is both neighbours, so its
			// value is held.
			EnergyMeasurement em1 = efm.getMeasurments().get(Math.max(newIndexPosion-1, 0));
			EnergyFlowInWatt ef1 = em1.getEnergyFlow();
			EnergyFlowInWatt ef2 = em2.getEnergyFlow();
			
			EnergyFlowInWatt efNew = new EnergyFlowInWatt();
			// A step series holds the previous value until the next measurement.
			if (efm.isStepSeries()==true) {
				// --- StepSeries: simply take the energy flow value of ef1 --------
				efNew.setSIPrefix(ef1.getSIPrefix());
				efNew.setValue(ef1.getValue());					
				
			} else {
				// --- Create an interpolated new energy flow value ---------------
				long t1 = em1.getPointInTime();
				long t2 = em2.getPointInTime();
				
				double ef1Value = ef1.getValue();
				// ef2 is converted to ef1's SI prefix, so the result is expressed in ef1's prefix.
				// For example, 10 at t=0 and 30 at t=100 give 15 at t=25.
				double ef2Value = UnitConverter.convertEnergyFlowInWatt(ef2, ef1.getSIPrefix()).getValue();
				double efNewValue = GlobalInfo.interpolateLinear(t1, ef1Value, t2, ef2Value, newPointInTime);
				
				efNew.setSIPrefix(ef1.getSIPrefix());
				efNew.setValue(efNewValue);
				
			}
			
			EnergyMeasurement emNew = new EnergyMeasurement();
			emNew.setPointInTime(newPointInTime);
			emNew.setEnergyFlow(efNew);
			
			efm.getMeasurments().add(newIndexPosion, emNew);

		}
		
	}
	
	/**
	 * This method sums up the EnergyFlowMeasured objects for an energy carrier from all sub
	 * ordinated child tree nodes and creates a corresponding EnergyFlowMeasured object 
	 * @param currentParentNode
	 * @param energyCarrier
	 * @param interfaceID
	 * @param defaultSIprefix - the default SI prefix, required if the requested interface can't be found. 
	 * @return
	 */
	public EnergyFlowMeasured sumUpEnergyFlowMeasuredByEnergyCarrier(DefaultMutableTreeNode currentParentNode, EnergyCarrier energyCarrier, String interfaceID, EnergyUnitFactorPrefixSI defaultSIprefix) {
		
		// Starts from zeros at every known point. If no child contributes, the result stays all
		// zero in defaultSIprefix.
		EnergyFlowMeasured efm = this.getNewEnergyFlowMeasuredForAllPointsInTime(interfaceID, defaultSIprefix);
		// ----------------------------------------------------------------
		for (int i = 0; i < currentParentNode.getChildCount(); i++) {

			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) currentParentNode.getChildAt(i);
			EnergyFlowsMeasuredGroupMember efmGroupMemberChild = this.getEnergyFlowsMeasuredGroupMember(treeNode);
			if (efmGroupMemberChild!=null) {
				// ----------------------------------------------------------				
				// --- Sum up all EnergyFlowMeasured objects for the found  -
				// --- Energy Carrier (and related interfaceID) of the      -
				// --- current tree node child ---------------------------- 
				// ----------------------------------------------------------
				ArrayList<EnergyFlowMeasuredByInterfaceAndEnergyCarrier> efmList = efmGroupMemberChild.getEnergyFlowMeasuredByEnergyCarrier(energyCarrier);
				if (efmList!=null) {
					for (int j = 0; j < efmList.size(); j++) {
						EnergyFlowMeasured efmByIntC = efmList.get(j).getEnergyFlowMeasured(); 
						this.sumUpEnergyFlowMeasured(efm, efmByIntC);						
					}
				}
				
			}
		}
		return efm;
	}
	/**
	 * Adds a to EnergyFlowMeasured value to a basis EnergyFlowMeasured object
	 * @param efmToAddTo
	 * @param efmToAdd
	 */
	public void sumUpEnergyFlowMeasured(EnergyFlowMeasured efmToAddTo, EnergyFlowMeasured efmToAdd) {
		
		if (efmToAddTo==null) {
			return;
		}
		if (efmToAdd==null){
			return;
		}
		// A different count is only reported. Values are paired by index, not by time, so both
		// flows must be aligned to the same points.
		if (efmToAddTo.getMeasurments().size()!=efmToAdd.getMeasurments().size()) {
			System.err.println("Error in summ up of EnergyFlowMeasured: Number of measurement points are different.");
		}
		// ----------------------------------------------------------------
		// --- Sum up existing point in time values of both objects -------
		// ----------------------------------------------------------------
		for (int i = 0; i < efmToAddTo.getMeasurments().size(); i++) {
			
			EnergyFlowInWatt efwToAddTo = efmToAddTo.getMeasurments().get(i).getEnergyFlow();
			EnergyFlowInWatt efwToAdd = efmToAdd.getMeasurments().get(i).getEnergyFlow();
			// --- Sum up energy flow objects -----------------------
			EnergyFlowInWatt efwResult = optionModelController.sumUpEnergyFlowInWatt(efwToAddTo, efwToAdd);
			efwToAddTo.setSIPrefix(efwResult.getSIPrefix());
			efwToAddTo.setValue(efwResult.getValue());
			
		}
	}
	/**
	 * Returns a new EnergyFlowMeasured object with zero values for all known points in time.
	 * @param interfaceID
	 * @param defaultSIprefix
	 * @return
	 */
	public EnergyFlowMeasured getNewEnergyFlowMeasuredForAllPointsInTime(String interfaceID, EnergyUnitFactorPrefixSI defaultSIprefix) {
		
		EnergyFlowMeasured efm = new EnergyFlowMeasured();
		efm.setInterfaceID(interfaceID);
		// Marked as a step series, so points added to it later copy the previous value instead of
		// interpolating.
		efm.setStepSeries(true);
		for (Long pointInTime : this.getPointsInTimeVector()) {
			EnergyFlowInWatt efw = new EnergyFlowInWatt();
			efw.setSIPrefix(defaultSIprefix);
			efw.setValue(0.0);
			EnergyMeasurement em = new EnergyMeasurement();
			em.setPointInTime(pointInTime);
			em.setEnergyFlow(efw);
			efm.getMeasurments().add(em);
		}
		return efm;
	}

	
}
