/*
 * Builds the right-click menu of the group tree and carries out its five commands through the
 * GroupController. The constructor stores the controller and the tree, then initialize adds the
 * lazily created items in display order, and each item registers this menu as its listener.
 * actionPerformed identifies the clicked item by identity against the same getters, so each getter
 * must keep returning the one instance it first created. The add and copy commands first send a
 * GroupFilterRemove notification to the controller's observers. Add commands then select the new
 * member, while copy and remove act on the current selection and use dialogs to inform or confirm.
 */
package sollera.gui;

import energy.GlobalInfo;
import energy.optionModel.GroupMember;

import sollera.GroupController;
import sollera.GroupNotification;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class GroupTreePopupMenu extends JPopupMenu implements ActionListener {

	private static final long serialVersionUID = -3250374762127811167L;
	/**
	 * Target of every command; when it is null, the items are still built but get no icon.
	 */
	private GroupController groupController;
	/**
	 * Used only to find the owner frame that parents the dialogs of the copy and remove commands.
	 */
	private GroupTree groupTree;
	private JMenuItem jMenueItemAddTechnicalSystem;
	private JMenuItem jMenueItemAddTechnicalSystemGroup;
	private JMenuItem jMenueItemAddTechnicalSystemSchedule;
	private JMenuItem jMenueItemCopySystem;
	private JMenuItem jMenueItemRemoveTechnicalSystem;
	
	
	public GroupTreePopupMenu(GroupController Gcontroller, GroupTree gTree) {
		super();
		this.groupController = Gcontroller;
		this.groupTree = gTree;
		initialize();
	}
	
	/**
	 * This method initializes this GroupTreePopUpMenu
	 */	
	private void initialize() {
		// The order of the add calls is the on-screen order: three add items, a separator, copy, a
		// separator, remove.
		this.add(this.getJMenueItemAddTechnicalSystemSchedule());
		this.add(this.getJMenueItemAddTechnicalSystem());
		this.add(this.getJMenueItemAddTechnicalSystemGroup());
		this.addSeparator();
		this.add(this.getJMenueItemCopySystemDefinition());
		this.addSeparator();
		this.add(this.getJMenueItemRemoveTechnicalSystem());
	}
	
	/**
	 * This method initializes jMenueItemAddTechnicalSystem	
	 * 	
	 * @return jMenueItemAddTechnicalSystem
	 */
	private JMenuItem getJMenueItemAddTechnicalSystem() {
		// Lazy creation: the first call builds the item and later calls, including those in
		// actionPerformed, return the same object, which the identity checks there depend on.
		if (jMenueItemAddTechnicalSystem == null) {
			jMenueItemAddTechnicalSystem = new JMenuItem();
			jMenueItemAddTechnicalSystem.setText("Add Technical System");
			// The icon is loaded only when a controller was supplied; the text and the listener
			// are set either way.
			if (this.groupController!=null) {
				jMenueItemAddTechnicalSystem.setIcon(GlobalInfo.getImageIcon("TreeIconSystemPlus.png"));
			}
			// All items share this one handler, which tells them apart by event source.
			jMenueItemAddTechnicalSystem.addActionListener(this);
		}
		return jMenueItemAddTechnicalSystem;
	}
	
	/**
	 * This method initializes jMenueItemAddTechnicalSystemSchedule	
	 * 	
	 * @return jMenueItemAddTechnicalSystemSchedule
	 */
	private JMenuItem getJMenueItemAddTechnicalSystemSchedule() {
		if (jMenueItemAddTechnicalSystemSchedule == null) {
			jMenueItemAddTechnicalSystemSchedule = new JMenuItem();
			jMenueItemAddTechnicalSystemSchedule.setText("Add Technical System Schedule");
			if (this.groupController!=null) {
				jMenueItemAddTechnicalSystemSchedule.setIcon(GlobalInfo.getImageIcon("TreeIconSchedulePlus.png"));
			}
			jMenueItemAddTechnicalSystemSchedule.addActionListener(this);
		}
		return jMenueItemAddTechnicalSystemSchedule;
	}

	/**
	 * This method initializes jMenueItemAddTechnicalSystemGroup	
	 * 	
	 * @return jMenueItemAddTechnicalSystemGroup
	 */
	private JMenuItem getJMenueItemAddTechnicalSystemGroup() {
		if (jMenueItemAddTechnicalSystemGroup == null) {
			jMenueItemAddTechnicalSystemGroup = new JMenuItem();
			jMenueItemAddTechnicalSystemGroup.setText("Add Technical System Group");
			if (this.groupController!=null) {
				jMenueItemAddTechnicalSystemGroup.setIcon(GlobalInfo.getImageIcon("TreeIconGroupPlus.png"));
			}
			jMenueItemAddTechnicalSystemGroup.addActionListener(this);
		}
		return jMenueItemAddTechnicalSystemGroup;
	}
	
	/**
	 * This method initializes jMenueItemCopySystem	
	 * 	
	 * @return jMenueItemCopySystem
	 */
	private JMenuItem getJMenueItemCopySystemDefinition() {
		if (jMenueItemCopySystem == null) {
			jMenueItemCopySystem = new JMenuItem();
			jMenueItemCopySystem.setText("Copy System Definition ... ");
			if (this.groupController!=null) {
				jMenueItemCopySystem.setIcon(GlobalInfo.getImageIcon("Copy.png"));
			}
			jMenueItemCopySystem.addActionListener(this);
		}
		return jMenueItemCopySystem;
	}

	/**
	 * This method initializes jMenueItemRemoveTechnicalSystem	
	 * 	
	 * @return jMenueItemRemoveTechnicalSystem
	 */
	private JMenuItem getJMenueItemRemoveTechnicalSystem() {
		if (jMenueItemRemoveTechnicalSystem == null) {
			jMenueItemRemoveTechnicalSystem = new JMenuItem();
			// The label speaks of group members, and the handler removes whatever member is
			// currently selected.
			jMenueItemRemoveTechnicalSystem.setText("Remove Group Member");
			if (this.groupController!=null) {
				jMenueItemRemoveTechnicalSystem.setIcon(GlobalInfo.getImageIcon("ListMinus.png"));
			}
			jMenueItemRemoveTechnicalSystem.addActionListener(this);
		}
		return jMenueItemRemoveTechnicalSystem;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		// The == comparison works because initialize already created every item, so the getter
		// returns the same instance that fired the event.
		if (ae.getSource() == this.getJMenueItemAddTechnicalSystemSchedule()) {
			// Observers are told to drop any group filter before the new member is added; the
			// notification carries null as its second argument.
			this.groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			GroupMember gm = this.groupController.addScheduleList();
			// The member returned by the controller becomes the selection, so the newly added node
			// is the selected one.
			this.groupController.getSelectionModel().setSelectedGroupMember(gm);
			
		} else if (ae.getSource() == this.getJMenueItemAddTechnicalSystem()) {
			this.groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			GroupMember gm = this.groupController.addTechnicalSystem();
			this.groupController.getSelectionModel().setSelectedGroupMember(gm);

		} else if (ae.getSource() == this.getJMenueItemAddTechnicalSystemGroup()) {
			this.groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			GroupMember gm = this.groupController.addTechnicalSystemGroup();
			this.groupController.getSelectionModel().setSelectedGroupMember(gm);

		} else if (ae.getSource() == this.getJMenueItemCopySystemDefinition()) {
			// The filter is removed even when nothing is selected and the copy ends in the
			// information dialog below.
			this.groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			
			GroupMember gm2Copy = this.groupController.getSelectionModel().getSelectedGroupMember();
			// The owner frame is resolved before the null check because both the dialog and the
			// copy call need it.
			Frame owner = this.groupController.getGlobalInfo().getOwnerFrameForComponent(this.groupTree);
			if (gm2Copy==null) {
				// --- Missing Selection ------------------------
				String title = "Missing Subsystem Selection";
				String msg = "Please, select a subsystem out of the current aggregation!";
				JOptionPane.showMessageDialog(owner, msg, title, JOptionPane.INFORMATION_MESSAGE);
			} else {
				this.groupController.copyGroupMember(owner, gm2Copy);
			}
			
		} else if (ae.getSource() == this.getJMenueItemRemoveTechnicalSystem()) {
			// Unlike the other commands, removal sends no GroupFilterRemove notification.
			String title=null, msg=null;
			
			Frame owner = this.groupController.getGlobalInfo().getOwnerFrameForComponent(this.groupTree);
			GroupMember gm = this.groupController.getSelectionModel().getSelectedGroupMember();
			
			// With no selection, only an information dialog appears and nothing is removed.
			if (gm == null) {
				// --- Missing Selection ------------------------
				title = "Missing Selection!";
				msg = "Please, select the Group Member that you want to delete!";
				JOptionPane.showMessageDialog(owner, msg, title, JOptionPane.INFORMATION_MESSAGE);
				
			} else {
				// --- Delete selected Group Member ---------------------------
				title = "Delete Technial System!";
				msg = "Are you sure that you want to delete the selected Group Member?";
				int userAnswer = JOptionPane.showConfirmDialog(owner, msg, title, JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes removes the member; No, or closing the dialog, leaves the
				// group unchanged.
				if (userAnswer==JOptionPane.YES_OPTION) {
					 this.groupController.removeGroupMember(gm);
				}
			}
		}
	}

}
