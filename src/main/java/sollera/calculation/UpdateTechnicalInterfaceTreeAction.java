/*
 * Builds, over a group tree, the energy carriers and the storage capacity and load each node
 * offers, then reshapes each group system's own technical interfaces to match. Leaf handlers fill
 * a node's carrier vector and capacity and load hashes, either from a schedule list or from a
 * technical system's initial state. The group handler merges its children's values, summing
 * capacities and loads per carrier with the group controller's sumUpEnergyAmounts. For each
 * interface configuration it then adds, converts or updates an interface per carrier and writes
 * matching storage loads into the evaluation states. It also queues a model notification on the
 * Swing event thread and raises the flag read by hasChangedTechnicalInterfaces.
 */
package sollera.calculation;

import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.OptionModelNotification.Reason;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.Connectivity;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowInWattCalculated;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.State;
import energy.optionModel.StorageCapacity;
import energy.optionModel.StorageInterface;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TechnicalSystemStateTime;
import energy.schedule.ScheduleController;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;
import sollera.evaluation.AbstractGroupTreeAction;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class UpdateTechnicalInterfaceTreeAction extends AbstractGroupTreeAction {

	/**
	 * Set to true by every add, replace or in-place update of a group interface; nothing in this
	 * class resets it, so it reports whether the whole run touched any interface.
	 */
	private boolean changedTechnicalInterfaces;

	public UpdateTechnicalInterfaceTreeAction(GroupController groupController) {
		super(groupController);
		
		// The whole tree walk runs inside the constructor, so node data and the flag are ready
		// once the object exists. The group handler reads what its child nodes already collected,
		// so children need handling before their parent.
		doGroupTreeAction();
	}

	/**
	 * The root group node merges with its own group controller, whereas a nested group member uses
	 * its member group controller.
	 */
	public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode rootNode, GroupTreeNodeObject gtno) {
		GroupController gc = gtno.getGroupController();
		setTechnicalInterfaceSettingForTechnicalSystemGroup(rootNode, gtno, gc);
	}

	public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		setTechnicalInterfaceSettingForTechnicalSystem(gtno);		
	}

	public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno){
		setTechnicalInterfaceSettingForScheduleList(gtno);		
	}

	public void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		GroupController gc = gtno.getGroupMemberGroupController();
		setTechnicalInterfaceSettingForTechnicalSystemGroup(currentNode, gtno, gc);
	}

	public boolean hasChangedTechnicalInterfaces() {
		return changedTechnicalInterfaces;
	}

	private void setChangedTechnicalInterfaces() {
		changedTechnicalInterfaces = true;
		
	}

	/**
	 * Carriers come from the top-level evaluation of each schedule, but tsseLast ends up holding
	 * only the last schedule's evaluation, which may be null even when earlier ones were not.
	 * Existing vector and hash entries are kept rather than cleared, and a carrier listed twice
	 * among the storage capacities keeps the later capacity.
	 */
	private void setTechnicalInterfaceSettingForScheduleList(GroupTreeNodeObject gtno) {
		ScheduleController sc = gtno.getGroupMemberScheduleController();
		ScheduleList sList = sc.getScheduleList();
		TechnicalSystemStateEvaluation tsseLast = null;
		
		for (Schedule schedule : sList.getSchedules()) {
			tsseLast = schedule.getTechnicalSystemStateEvaluation();
			if (tsseLast != null) {
				for (UsageOfInterfaces uoi : tsseLast.getUsageOfInterfaces()) {
					if (!gtno.getEnergyCarrierVector()
							.contains(uoi.getEnergyCarrier())) {
						gtno.getEnergyCarrierVector().add(
								uoi.getEnergyCarrier());
					}
				}
			}
		}
		
		for (StorageCapacity sCap : sList.getStorageCapacities()) {
			gtno.getStorageCapacityHash().put(sCap.getEnergyCarrier(),
					sCap.getCapacity());
		}
		
		// Loads are looked up only when there is an evaluation to trace back and at least one
		// capacity; the initial evaluation is derived from tsseLast, and its StorageLoads are read
		// through this action's own group controller by interface ID.
		if ((tsseLast != null) && (gtno.getStorageCapacityHash().size() > 0)) {
			TechnicalSystemStateEvaluation tsseInitial = sc.getInitialTechnicalSystemStateEvaluation(tsseLast);
			OptionModelController omc = getGroupController().getGroupOptionModelController();
			
			for (UsageOfInterfaces uoi : tsseInitial.getUsageOfInterfaces()) {
				// Only carriers that have a listed capacity receive a load entry.
				if (gtno.getStorageCapacityHash().get(uoi.getEnergyCarrier()) != null) {
					StorageLoads sl = omc.getStorageLoads(tsseInitial, uoi.getInterfaceID());
					// Without a StorageLoads entry there is no interface load to fall back to, so
					// the load is left unknown (null).
					gtno.getStorageLoadHash().put(uoi.getEnergyCarrier(), sl == null ? null : sl.getStorageLoad());
				}
			}
		}
		
	}
	
	
	/**
	 * Reads the initial state of the member system's evaluation process and the interface
	 * configuration it names; if either is null the node keeps whatever it already held.
	 */
	private void setTechnicalInterfaceSettingForTechnicalSystem(GroupTreeNodeObject gtno) {
		OptionModelController omc = gtno.getGroupMemberOptionModelController();
		TechnicalSystemState tss = omc.getEvaluationProcess().getInitialTechnicalSystemState();
		if (tss != null) {
			TechnicalInterfaceConfiguration tic = omc.getTechnicalInterfaceConfiguration(tss.getConfigID());
			if (tic != null) {
				for (TechnicalInterface ti : tic.getTechnicalInterfaces()) {
						if(!gtno.getEnergyCarrierVector().contains(ti.getEnergyCarrier())) {
							gtno.getEnergyCarrierVector().add(ti.getEnergyCarrier());
						}
				}
				Vector<StorageInterface> sInterfaces = omc.getStorageInterfaces(tic);
				if(sInterfaces != null) {
					for(StorageInterface si : sInterfaces) {
						gtno.getStorageCapacityHash().put(si.getEnergyCarrier(), si.getCapacity());
						// A load stored for this interface in the initial state wins; the
						// interface's own current load is only the fallback.
						StorageLoads sl = omc.getStorageLoads(tss, si.getInterfaceID());
						if (sl == null) 
							gtno.getStorageLoadHash().put(si.getEnergyCarrier(), si.getCurrentLoad());
						else
							gtno.getStorageLoadHash().put(si.getEnergyCarrier(), sl.getStorageLoad());
					}
				}
			}
		}
	}


	private void setTechnicalInterfaceSettingForTechnicalSystemGroup(
			DefaultMutableTreeNode nodeParent, 
			GroupTreeNodeObject gtnoParent,
			GroupController groupController) {
		
		OptionModelController omcGroup = groupController.getGroupOptionModelController();
		
		HashMap<EnergyCarrier, EnergyAmount> myStorageCapacity = gtnoParent.getStorageCapacityHash();		
		// Capacities and loads are rebuilt from the children on each run, whereas the carrier
		// vector is not cleared, so carriers seen earlier stay listed.
		myStorageCapacity.clear();
		HashMap<EnergyCarrier, EnergyAmount> myStorageLoad = gtnoParent.getStorageLoadHash();		
		myStorageLoad.clear();

		DefaultMutableTreeNode nodeChild;
		for(int i=0;i<nodeParent.getChildCount();i++)
		{
			nodeChild = (DefaultMutableTreeNode)nodeParent.getChildAt(i);
			GroupTreeNodeObject gtnoChild = (GroupTreeNodeObject) nodeChild.getUserObject();

			Vector<EnergyCarrier> myVectorList = gtnoChild.getEnergyCarrierVector();
			
			for(EnergyCarrier energyCarrier : myVectorList) {
				if(!gtnoParent.getEnergyCarrierVector().contains(energyCarrier)) {
					gtnoParent.getEnergyCarrierVector().add(energyCarrier);
				}				
			}
			
			HashMap<EnergyCarrier, EnergyAmount> childCapacities = gtnoChild.getStorageCapacityHash();
			HashMap<EnergyCarrier, EnergyAmount> childLoads = gtnoChild.getStorageLoadHash();
			
			// Loads are summed only for carriers that have a capacity. Sums fold child by child:
			// the first child reporting a carrier meets a null old value, and each later child is
			// added to the running result.
			for(EnergyCarrier energyCarrier : childCapacities.keySet()) {
				EnergyAmount childCapacity = childCapacities.get(energyCarrier);
				EnergyAmount myOldCapacity = myStorageCapacity.get(energyCarrier);
				EnergyAmount myNewCapacity = omcGroup.sumUpEnergyAmounts(myOldCapacity, childCapacity);				
				myStorageCapacity.put(energyCarrier, myNewCapacity);
				
				EnergyAmount childLoad = childLoads.get(energyCarrier);
				EnergyAmount myOldLoad = myStorageLoad.get(energyCarrier);
				EnergyAmount myNewLoad = omcGroup.sumUpEnergyAmounts(myOldLoad, childLoad);
				myStorageLoad.put(energyCarrier, myNewLoad);
			}
			
		}	
		
		// Every interface configuration of the group system gets the same treatment for every
		// carrier now listed on the group node.
		List<TechnicalInterfaceConfiguration> ticList = omcGroup.getTechnicalSystem().getInterfaceConfigurations();
		
		for(TechnicalInterfaceConfiguration tic : ticList) {
			for(EnergyCarrier energyCarrier : gtnoParent.getEnergyCarrierVector()) {
				// A null vector means the configuration has no interface for this carrier; si is
				// the first storage interface among those found, if any.
				Vector<TechnicalInterface> tiVector = omcGroup.getTechnicalInterfacesByEnergyCarrier(tic, energyCarrier);
				StorageInterface si = getStorageInterface(tiVector);
				// No child offers storage for this carrier: a missing interface is added as a
				// plain one, a storage interface is turned back into a plain one with the same ID,
				// and a carrier with only plain interfaces is left alone.
				if(myStorageCapacity.get(energyCarrier) == null) {
					if(tiVector == null) {
						String interfaceID = getNewInterfaceID(omcGroup, tic, energyCarrier);
						TechnicalInterface tiNew = createTechnicalInterface(energyCarrier, interfaceID);
						tic.getTechnicalInterfaces().add(tiNew);
						// A new interface gets a calculated energy flow in every state of the
						// configuration, so each state carries a flow entry for the new ID.
						setCalculatedEnergyFlowsToState(omcGroup, tic, interfaceID);
						checkStorageLoadsInEvaluationSettings(omcGroup, tiNew);
						updateVisualisation(omcGroup, Reason.TechnicalInterfaceAdded, tiNew);
						setChangedTechnicalInterfaces();
					} else {
						if(si != null) {
							TechnicalInterface tiNew = createTechnicalInterface(si);
							// Replaced by remove and add, so the object changes type while ID and
							// description carry over; capacity and load are dropped.
							tic.getTechnicalInterfaces().remove(si);
							tic.getTechnicalInterfaces().add(tiNew);
							checkStorageLoadsInEvaluationSettings(omcGroup, tiNew);
							updateVisualisation(omcGroup, Reason.TechnicalInterfaceEdited, tiNew);
							setChangedTechnicalInterfaces();
						} 
					} 
				} else {
					// Storage is offered: add a storage interface, turn the first plain interface
					// into one, or update the existing storage interface in place, each time with
					// the summed capacity and load.
					if(tiVector == null) {
						
						String interfaceID = getNewInterfaceID(omcGroup, tic, energyCarrier);
						StorageInterface siNew = createStorageInterface(energyCarrier, interfaceID, 
									myStorageCapacity.get(energyCarrier),myStorageLoad.get(energyCarrier));
						tic.getTechnicalInterfaces().add(siNew);
						setCalculatedEnergyFlowsToState(omcGroup, tic, interfaceID);
						checkStorageLoadsInEvaluationSettings(omcGroup, siNew);
						updateVisualisation(omcGroup, Reason.TechnicalInterfaceAdded, siNew);
						setChangedTechnicalInterfaces();
					} else {
						if(si == null) {
							// Only the first interface for the carrier is converted; any others
							// remain plain interfaces.
							TechnicalInterface ti = tiVector.get(0);
							StorageInterface siNew = createStorageInterface(ti, 
										myStorageCapacity.get(energyCarrier),myStorageLoad.get(energyCarrier));
							tic.getTechnicalInterfaces().remove(ti);
							tic.getTechnicalInterfaces().add(siNew);
							checkStorageLoadsInEvaluationSettings(omcGroup, siNew);
							updateVisualisation(omcGroup, Reason.TechnicalInterfaceEdited, siNew);
							setChangedTechnicalInterfaces();
						} else {
							si.setCapacity(myStorageCapacity.get(energyCarrier));
							si.setCurrentLoad(myStorageLoad.get(energyCarrier));
							checkStorageLoadsInEvaluationSettings(omcGroup, si);
							updateVisualisation(omcGroup, Reason.TechnicalInterfaceEdited, si);
							// The flag is raised here even when capacity and load are unchanged.
							setChangedTechnicalInterfaces();
						}
					}						
				}
			}
		}
	}
	
	private void updateVisualisation(
			final OptionModelController omcGroup,
			final Reason updateReason,
			final Object notificationObject) {
		
		// The notification is queued for the Swing event thread rather than sent at once, so
		// observer code runs on that thread in the order the changes were queued.
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				omcGroup.setChangedAndNotifyObservers(new OptionModelNotification(updateReason, notificationObject));
			}
		});
	}
	
	/**
	 * Keeps evaluation states in line with the interface kind: each TechnicalSystemState gets a
	 * StorageLoads entry for a storage interface, set from copyEnergyAmount applied to its current
	 * load, while a plain interface has any such entry removed. Other TechnicalSystemStateTime
	 * entries are skipped.
	 */
	private void checkStorageLoadsInEvaluationSettings(OptionModelController omc, TechnicalInterface ti ) {
		List<TechnicalSystemStateTime> evaluationStates = omc.getEvaluationSettings().getEvaluationStateList();
		for(int i = 0; i<evaluationStates.size(); i++) {
			TechnicalSystemStateTime tsst = evaluationStates.get(i);
			if(tsst instanceof TechnicalSystemState) {
				TechnicalSystemState tss = (TechnicalSystemState) tsst;						
				if(ti instanceof StorageInterface) {
					StorageInterface si = (StorageInterface) ti;
					EnergyAmount eaSL = omc.copyEnergyAmount(si.getCurrentLoad());
					StorageLoads sl = omc.getOrCreateStorageLoads(tss, si.getInterfaceID());
					sl.setStorageLoad(eaSL);
				} else {
					StorageLoads sl = omc.getStorageLoads(tss, ti.getInterfaceID()); 
					if(sl != null) tss.getStorageLoads().remove(sl);
				}
			}
		}					
	}

	/**
	 * Ensures every system state of the configuration has an EnergyFlow for this ID marked as
	 * calculated. An existing EnergyFlow just has its value swapped; any other AbstractEnergyFlow
	 * kind under that ID is removed and replaced.
	 */
	private void setCalculatedEnergyFlowsToState(OptionModelController omc, TechnicalInterfaceConfiguration tic, String interfaceID) {
		EnergyFlow ef;
		for(State state : tic.getSystemStates()) {
			AbstractEnergyFlow aef = omc.getEnergyFlow(state, interfaceID);
			if(aef != null) {				
				if(aef instanceof EnergyFlow) {
					ef = (EnergyFlow) aef;
					ef.setEnergyFlow(new EnergyFlowInWattCalculated());	
				} else {
					omc.removeEnergyFlow(state, aef);
					ef = new EnergyFlow();
					ef.setInterfaceID(interfaceID);
					ef.setEnergyFlow(new EnergyFlowInWattCalculated());
					state.getEnergyFlows().add(ef);
				}									
			} else {
				ef = new EnergyFlow();
				ef.setInterfaceID(interfaceID);
				ef.setEnergyFlow(new EnergyFlowInWattCalculated());
				state.getEnergyFlows().add(ef);
			}						
		}				
	}
	
	private String getNewInterfaceID(OptionModelController omc,TechnicalInterfaceConfiguration tic, EnergyCarrier energyCarrier) {
		int suffixCount = 0;
		String prefix = null;
		String newID = null;
		
		// Prefix by carrier: fixed abbreviations for electricity and natural gas, the enum value
		// for heat, otherwise the first two characters of the value.
		switch (energyCarrier) {
		case ELECTRICITY: prefix = "Elec"; break;
		case NATURAL_GAS: prefix = "NatGas"; break;
		case HEAT: prefix = energyCarrier.value(); break;
		default: prefix = energyCarrier.value().substring(0, 2); 
		}
		
		// Tries the bare prefix first, then prefix_1, prefix_2 and so on until the configuration
		// has no interface with that ID; with Elec and Elec_1 taken the result is Elec_2.
		do{
			if(suffixCount == 0) newID = prefix;
			else newID = prefix + "_" + suffixCount;
			if(omc.getTechnicalInterface(tic, newID) != null) {
				newID = null;
				suffixCount++;
			}				
		} while (newID == null);
		
		return newID;		
	}
	
	/**
	 * New plain interfaces are always created as UNDIRECTED.
	 */
	private TechnicalInterface createTechnicalInterface(EnergyCarrier energyCarrier, String interfaceID) {
		TechnicalInterface ti = new TechnicalInterface();	
		ti.setInterfaceID(interfaceID);
		ti.setEnergyCarrier(energyCarrier);
		ti.setConnectivity(Connectivity.UNDIRECTED);
		return ti;
	}
	
	/**
	 * Copies only ID, description and carrier from the storage interface; connectivity becomes
	 * UNDIRECTED whatever it was, and capacity and load are not carried over.
	 */
	private TechnicalInterface createTechnicalInterface(StorageInterface si) {
		TechnicalInterface ti = new TechnicalInterface();
		ti.setInterfaceID(si.getInterfaceID());
		ti.setDescription(si.getDescription());
		ti.setEnergyCarrier(si.getEnergyCarrier());
		ti.setConnectivity(Connectivity.UNDIRECTED);
		return ti;
	}
	
	/**
	 * The given capacity and load objects are set directly on the new interface.
	 */
	private StorageInterface createStorageInterface(EnergyCarrier energyCarrier, String interfaceID, EnergyAmount storageCapacity, EnergyAmount storageLoad) {
		StorageInterface si = new StorageInterface();
		si.setInterfaceID(interfaceID);
		si.setEnergyCarrier(energyCarrier);
		si.setConnectivity(Connectivity.UNDIRECTED);
		si.setCapacity(storageCapacity);
		si.setCurrentLoad(storageLoad);
		return si;
	}
	
	/**
	 * Keeps the plain interface's ID, description and carrier so that existing energy flows under
	 * that ID still match; connectivity becomes UNDIRECTED.
	 */
	private StorageInterface createStorageInterface(TechnicalInterface ti, EnergyAmount storageCapacity, EnergyAmount storageLoad) {
		StorageInterface si = new StorageInterface();
		si.setInterfaceID(ti.getInterfaceID());
		si.setDescription(ti.getDescription());
		si.setEnergyCarrier(ti.getEnergyCarrier());
		si.setConnectivity(Connectivity.UNDIRECTED);
		si.setCapacity(storageCapacity);
		si.setCurrentLoad(storageLoad);
		return si;
	}
	
	/**
	 * Returns the first StorageInterface in the vector, or null for a null vector or one holding
	 * only plain interfaces.
	 */
	private StorageInterface getStorageInterface(Vector<TechnicalInterface> tiVector) {
		StorageInterface si = null;
		if(tiVector != null) {
			for(TechnicalInterface ti : tiVector) {
				if(ti instanceof StorageInterface) {
					si = (StorageInterface) ti;
					break;
				}
			}
		}		
		return si;
	}	
}
