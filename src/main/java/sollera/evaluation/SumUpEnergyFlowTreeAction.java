package sollera.evaluation;

import energy.OptionModelController;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemState;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;
import sollera.calculation.EnergyFlowsMeasuredGroup;
import sollera.calculation.EnergyFlowsMeasuredGroupMember;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is a special treeAction, which sums up all EnergyFlows within the GTNO tree.
 * @see AbstractGroupTreeAction
 * @see sollera.calculation.EnergyFlowsMeasuredGroup
 * 
 */
public class SumUpEnergyFlowTreeAction extends AbstractGroupTreeAction {
	
	private AbstractGroupEvaluationStrategy groupEvaluationStrategy;
	private long globalTimeFrom;
	private long globalTimeTo; 
	private EnergyFlowsMeasuredGroup energyFlowsMeasuredGroup;
	
	/**
	 * This constructor defines the time period of the {@link EnergyFlowsMeasuredGroup} 
	 * @param groupController
	 * @param groupEvaluationStrategy
	 * @param globalTimeFrom
	 * @param globalTimeTo
	 */
	public SumUpEnergyFlowTreeAction(GroupController groupController, AbstractGroupEvaluationStrategy groupEvaluationStrategy,
			long globalTimeFrom, long globalTimeTo) {
		super(groupController);
		this.groupEvaluationStrategy = groupEvaluationStrategy;
		this.globalTimeFrom = globalTimeFrom;
		this.globalTimeTo = globalTimeTo; 
		// The whole tree action runs inside the constructor, so the time range and the strategy
		// must be assigned before this call.
		this.doGroupTreeAction();
	}

	public EnergyFlowsMeasuredGroup getEnergyFlowsMeasuredGroup() {
		// Created on first use, with the time range of this action.
		if (this.energyFlowsMeasuredGroup==null) {
			this.energyFlowsMeasuredGroup = new EnergyFlowsMeasuredGroup(this.getOptionModelController(), globalTimeFrom, globalTimeTo);
		}
		return this.energyFlowsMeasuredGroup;
	}
	
	/**
	 * This method returns the model controller of the associated Group
	 * @return - the Option model controller
	 */
 	private OptionModelController getOptionModelController() {
		return this.getGroupController().getGroupOptionModelController();
	}
	
	/**
	 * This action defines what should be done from the MUTABLETREENODE perspective, considering a top level system group
	 * @param rootNode - the current node to work with
	 * @param gtno - the user object of this node
	 * @see AbstractGroupTreeAction#doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode, GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode rootNode, GroupTreeNodeObject gtno) {
		// Get the Interface Configuration of the Group
		OptionModelController omcGroup = gtno.getGroupController().getGroupOptionModelController();
		
		TechnicalInterfaceConfiguration tic = null;
		// The interface configuration comes from the initial state's config ID. Without an initial
		// state, the first configuration is used.
		TechnicalSystemState tss = omcGroup.getEvaluationProcess().getInitialTechnicalSystemState();
		if (tss!=null) {
			tic = omcGroup.getTechnicalInterfaceConfiguration(tss.getConfigID());
		} else {
			tic = omcGroup.getTechnicalSystem().getInterfaceConfigurations().get(0);
		}
		if (tic != null) {
			// Children are processed before their group, so at least one result per child is
			// expected here. A smaller count means some child added nothing.
			if (this.getEnergyFlowsMeasuredGroup().getGroupMemberEnergyFlowsMeasured().size() < rootNode.getChildCount()) {
				groupEvaluationStrategy.print(gtno.getSystemDescription(false) + ": The number of derived energy flows is smaller than the number of child nodes!", true);
			}
			//The following line requires energy flow information from its children, which must all have been already calculated!  
			EnergyFlowsMeasuredGroupMember efmGroupMember = groupEvaluationStrategy.doNetworkCalculation(rootNode, tic.getTechnicalInterfaces(), this.getEnergyFlowsMeasuredGroup());

			// Determine the storage loads from the child nodes
			setStorageLoadForTechnicalSystemGroup(rootNode, gtno, efmGroupMember);

			// Add the group member to the EnergyFlowsMeasuredGroup
			this.getEnergyFlowsMeasuredGroup().addEnergyFlowsMeasuredGroupMember(rootNode, efmGroupMember);
		} else {
			// Without a configuration, only the stack trace is printed and no result is added for
			// this node. The parent group's count check then reports it.
			try {
				throw new Exception("No valid Interface Configuration could be found for " + gtno.getSystemDescription(false));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}   
	}	

	/**
	 * This action defines what should be done from the MUTABLETREENODE perspective, considering a simple technical system
	 * @param currentNode - the current node to work with
	 * @param gtno - the user object of this node
	 * @see AbstractGroupTreeAction#doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode, GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		// With no member strategy, no result is recorded for this node.
		MemberEvaluationStrategy gmes = gtno.getGroupMemberEvaluationStrategy(groupEvaluationStrategy);
		if (gmes!=null) {
			EnergyFlowsMeasuredGroupMember efmGroupMember = gmes.getEnergyFlowsMeasuredGroupMember(globalTimeFrom, globalTimeTo);
			this.getEnergyFlowsMeasuredGroup().addEnergyFlowsMeasuredGroupMember(currentNode, efmGroupMember);
		}
	}	

	/**
	 * This action defines what should be done from the MUTABLETREENODE perspective, considering a simple schedule list system
	 * @param currentNode - the current node to work with
	 * @param gtno - the user object of this node
	 * @see AbstractGroupTreeAction#doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode, GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		MemberEvaluationStrategy gmes = gtno.getGroupMemberEvaluationStrategy(groupEvaluationStrategy);
		if (gmes!=null) {
			EnergyFlowsMeasuredGroupMember efmGroupMember = gmes.getEnergyFlowsMeasuredGroupMember(globalTimeFrom, globalTimeTo);
			this.getEnergyFlowsMeasuredGroup().addEnergyFlowsMeasuredGroupMember(currentNode, efmGroupMember);
		}
	}	

	/**
	 * This action defines what should be done from the MUTABLETREENODE perspective, considering a system group as group member
	 * @param currentNode - the current node to work with
	 * @param gtno - the user object of this node
	 * @see AbstractGroupTreeAction#doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode, GroupTreeNodeObject)
	 */
	@Override
	public void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		// Get the Interface Configuration of the Group
		OptionModelController omcGroup = gtno.getGroupMemberGroupController().getGroupOptionModelController();
		
		TechnicalInterfaceConfiguration tic = null;
		TechnicalSystemState tss = omcGroup.getEvaluationProcess().getInitialTechnicalSystemState();
		if (tss!=null) {
			tic = omcGroup.getTechnicalInterfaceConfiguration(tss.getConfigID()); 
		} else {
			tic = omcGroup.getTechnicalSystem().getInterfaceConfigurations().get(0);
		}
		if (tic!=null) {
			EnergyFlowsMeasuredGroupMember efmGroupMember = groupEvaluationStrategy.doNetworkCalculation(currentNode, tic.getTechnicalInterfaces(), this.getEnergyFlowsMeasuredGroup());

			// Determine the storage loads from the child nodes
			setStorageLoadForTechnicalSystemGroup(currentNode, gtno, efmGroupMember);

			this.getEnergyFlowsMeasuredGroup().addEnergyFlowsMeasuredGroupMember(currentNode, efmGroupMember);
		} else {
			try {
				throw new Exception("No valid Interface Configuration could be found for " + gtno.getSystemDescription(false));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets storage load for calculated (child)system groups depending on the existence of storage loads of the group's children 
	 * @param currentParentNode current parent node of child nodes which might have the information	
	 * @param gtno Corresponding GroupTreeNodeObject which might be assigned the new loads
	 * @param efmGroupMember The EnergyFlowsMeasuredGroupMember associated with this nodeObject
	 */
	private void setStorageLoadForTechnicalSystemGroup(DefaultMutableTreeNode currentParentNode,
			GroupTreeNodeObject gtno, EnergyFlowsMeasuredGroupMember efmGroupMember) {
		// Check the storage loads of the children
		if (gtno.getStorageCapacityHash().size()>0) {
			// Sums the children's storage loads per energy carrier, but only for carriers this
			// node has a storage capacity for.
			HashMap<EnergyCarrier, EnergyAmount> storageLoads = new HashMap<EnergyCarrier, EnergyAmount>();
			
			for (int i=0; i<currentParentNode.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) currentParentNode.getChildAt(i);
				GroupTreeNodeObject childGTNO = (GroupTreeNodeObject) child.getUserObject();
				
				EnergyFlowsMeasuredGroupMember efmGroupMemberChild = this.getEnergyFlowsMeasuredGroup().getEnergyFlowsMeasuredGroupMember(child);
				if (efmGroupMemberChild != null) {
					for (EnergyCarrier energyCarrier : gtno.getStorageCapacityHash().keySet()) {
						EnergyAmount slParent = storageLoads.get(energyCarrier);
						EnergyAmount slChild = efmGroupMemberChild.getStorageLoads().get(energyCarrier);
						// The first child meets an empty entry. A null sum is not stored, so a
						// carrier no child reports stays absent.
						slParent = this.getOptionModelController().sumUpEnergyAmounts(slParent, slChild);
						if (slParent!=null) {
							storageLoads.put(energyCarrier, slParent);
						}
					}
				} else {
					// globalTimeFrom is read as milliseconds since the epoch. A child without a
					// result adds nothing to the sums.
					System.err.println("No EnergyFlowsMeasured found for " + childGTNO.getSystemDescription(false) + " at " + (new SimpleDateFormat("dd.MM.yy HH:mm:ss").format(new Date(globalTimeFrom))));
				}
			}
			// Set the storage load to the EFMG
			efmGroupMember.setStorageLoads(storageLoads);
		}
	}
}
