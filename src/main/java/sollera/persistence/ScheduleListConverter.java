/*
 * Switches every ScheduleList reached by a group tree walk between tree-based and list-based
 * storage, and acts only on schedule list nodes. Setting a target through convertScheduleListTo
 * starts the walk at once, so the field always holds the target of the latest request.
 * TechnicalSystemGroup_StorageHandler relies on this to convert to list form before serializing
 * and back to tree form afterwards.
 */
package sollera.persistence;

import energy.optionModel.ScheduleList;
import energy.schedule.persistence.ScheduleList_StorageHandler;

import sollera.GroupController;
import sollera.GroupTreeNodeObject;
import sollera.evaluation.AbstractGroupTreeAction;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is used to convert all ScheduleLists of a TechnicalSystemGroup into
 * TreeScheduleLists or vice versa. It uses the AbstractGroupTreeAction to walk 
 * through a Group and converts every ScheduleList found.
 * 
 * @see energy.schedule.persistence.ScheduleList_StorageHandler
 */
public class ScheduleListConverter extends AbstractGroupTreeAction {


	/**
	 * Target of the latest request; null until the first call. A null request is stored but starts
	 * no walk.
	 */
	private ConvertScheduleListTo convertScheduleListTo; 
	
	
	/**
	 * Instantiates a new schedule list converter.
	 *
	 * @param groupController --- the superior GroupController
	 */
	public ScheduleListConverter(GroupController groupController) {
		super(groupController);
	}
	
	/**
	 * Gets the convert schedule list to.
	 *
	 * @return the convert schedule list to
	 */
	public ConvertScheduleListTo getConvertScheduleListTo() {
		return convertScheduleListTo;
	}
	
	/**
	 * Convert schedule list to.
	 *
	 * @param convertScheduleListTo the convert schedule list to
	 */
	public void convertScheduleListTo(ConvertScheduleListTo convertScheduleListTo) {
		this.convertScheduleListTo = convertScheduleListTo;
		// --- Start GroupTreeAction in order to execute the conversion ------ 
		if (this.convertScheduleListTo!=null) {
			// The guard keeps the switch in the schedule list hook from receiving null, which
			// would throw a NullPointerException.
			this.doGroupTreeAction();
		}
	}
	
	
	/* (non-Javadoc)
	 * @see sollera.evaluation.AbstractGroupTreeAction#doNodeActionForTechnicalSystemGroup(javax.swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	public void doNodeActionForTechnicalSystemGroup(DefaultMutableTreeNode rootNode, GroupTreeNodeObject gtno) {
		// --- Nothing to do with a TechnicalSystemGroup --------------------
	}
	
	/* (non-Javadoc)
	 * @see sollera.evaluation.AbstractGroupTreeAction#doNodeActionForGroupMemberScheduleList(javax.swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	public void doNodeActionForGroupMemberScheduleList(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		
		// The ScheduleList object is handed to the static helpers as is; the node keeps referring
		// to the same instance.
		ScheduleList scheduleList = gtno.getGroupMemberScheduleController().getScheduleList();
		
		// --- Get the parameter --------------------------------
		switch (this.getConvertScheduleListTo()) {
		// Each enum constant maps to one helper, and a constant without a case here would pass
		// through the switch without any conversion.
		case TreeScheduleList:
			// --- Convert into a TreeScheduleList --------------
			ScheduleList_StorageHandler.convertToTreeScheduleList(scheduleList);
			break;
		case ListScheduleList:
			// --- Convert into a ListScheduleList --------------
			ScheduleList_StorageHandler.convertToListScheduleList(scheduleList);
			break;
		}
		
	}
	
	/* (non-Javadoc)
	 * @see sollera.evaluation.AbstractGroupTreeAction#doNodeActionForGroupMemberTechnicalSystem(javax.swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	public void doNodeActionForGroupMemberTechnicalSystem(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		// --- Nothing to do with a TechnicalSystem ------------------------
	}
	
	/* (non-Javadoc)
	 * @see sollera.evaluation.AbstractGroupTreeAction#doNodeActionForGroupMemberTechnicalSystemGroup(javax.swing.tree.DefaultMutableTreeNode, sollera.GroupTreeNodeObject)
	 */
	public void doNodeActionForGroupMemberTechnicalSystemGroup(DefaultMutableTreeNode currentNode, GroupTreeNodeObject gtno) {
		// --- Nothing to do with a TechnicalSystemGroup -------------------
	}
	
	
	/**
	 * The Enum ConvertScheduleListTo is used to describe the target {@link ScheduleList} 
	 * for the conversion. Either a TreeScheduleList or a ListScheduleList can be selected.
	 */
	public enum ConvertScheduleListTo {
		
		/** The TreeScheduleList. */
		TreeScheduleList,
		/** The ListScheduleList. */
		ListScheduleList;
	}
	
	
	
}
