/*
 * Builds a fixed, non-floating row of 26-pixel buttons for editing a technical system group, in
 * the left-to-right order set by initialize(). Each button is created once by its lazy getter,
 * which also registers the toolbar as that button's only action listener. actionPerformed finds
 * the clicked button by reference equality against those same getter results and hands the work to
 * the shared GroupController. Most actions first send a GroupFilterRemove notification to the
 * controller's observers. New, open, save, save-as and validate also call checkGroup(), which
 * turns the validate button red or green from the controller's configuration check.
 */
package sollera.gui;

import energy.GlobalInfo;
import energy.optionModel.GroupMember;
import energy.optionModel.gui.MainPanel;

import sollera.GroupController;
import sollera.GroupNotification;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;

public class GroupMainPanelToolBar extends JToolBar implements ActionListener {

	private static final long serialVersionUID = 21L;
	
	/**
	 * One 26 x 26 size is shared by every button except the separators, matching the toolbar's own
	 * preferred height set in initialize().
	 */
	private final Dimension jButtonSize = new Dimension(26, 26);
	
	/**
	 * Set only by the two-argument constructor and null under the deprecated one, so every
	 * controller-based action and icon depends on which constructor was used.
	 */
	private GroupController groupController;
	private GroupMainPanel groupMainPanel;
	
	private JButton jButtonAppSwitch;
	private JSeparator jButtonAppSwitchSeparator;
	private JButton jButtonNew;
	private JButton jButtonOpenFile;
	private JButton jButtonSaveFile;
	private JButton jButtonSaveAsFile;	
	
	private JButton jButtonAddTechnicalSystem;
	private JButton jButtonAddTechnicalSystemGroup;
	private JButton jButtonAddTechnicalSystemSchedule;
	private JButton jButtonCopySystemDefinition;
	private JButton jButtonRemoveTechnicalSystem;
	
	private JButton jButtonViewBaseModel;
	private JButton jButtonViewEvaluation;
	private JButton jButtonValidate;
	
	private JButton jButtonExit;
	
	/**
	 * With no controller, only the app-switch, exit and validate buttons get icons, because the
	 * other getters skip setIcon when groupController is null.
	 */
	@Deprecated
	public GroupMainPanelToolBar() {
		super();
		this.initialize();
	}
	
	/**
	 * Both references must be assigned before initialize() runs, because the button getters it
	 * calls read groupController to decide whether to load icons.
	 */
	public GroupMainPanelToolBar(GroupController groupController, GroupMainPanel groupMainPanel) {
		super();
		this.groupController = groupController;
		this.groupMainPanel = groupMainPanel;
		this.initialize();
	}

	/**
	 * The order of add() calls below fixes the on-screen order, so moving a line moves its button;
	 * each addSeparator() starts a new visual group.
	 */
	private void initialize() {
		this.setOrientation(JToolBar.HORIZONTAL);
		// A 26-pixel preferred height matches the button size, so the bar is exactly one button
		// tall.
		this.setPreferredSize(new Dimension(26, 26));
		this.setFloatable(false);
		
		// --- Switch Application ------------------------------------------
		this.add(this.getJButtonAppSwitch());
		this.add(this.getJButtonAppSwitchSeparator());
		// --- File Operations ---------------------------------------------
		this.add(this.getJButtonNew());
		this.add(this.getJButtonOpenFile());
		this.add(this.getJButtonSaveFile());
		this.add(this.getJButtonSaveAsFile());
		// --- Add ---------------------------------------------------------
		this.addSeparator();
		// The schedule button is added before the system and group buttons, so it appears first in
		// the Add group although its field is declared later.
		this.add(this.getJButtonAddTechnicalSystemSchedule());
		this.add(this.getJButtonAddTechnicalSystem());
		this.add(this.getJButtonAddTechnicalSystemGroup());
		// --- Copy --------------------------------------------------------
		this.addSeparator();
		this.add(this.getJButtonCopySystemDefinition());
		// --- Remove ------------------------------------------------------
		this.addSeparator();
		this.add(this.getJButtonRemoveTechnicalSystem());
		// --- Tree-View Settings ------------------------------------------
		this.addSeparator();
		this.add(this.getJButtonViewBaseModel());
		this.add(this.getJButtonViewEvaluation());
		// --- Validation --------------------------------------------------
		this.addSeparator();
		this.add(this.getJButtonValidate());
		// --- Exit --------------------------------------------------------
		this.addSeparator();
		this.add(this.getJButtonExit());
		
		// Runs after the validate button is created, so that button starts red with the error
		// tooltip until checkGroup() reports the real state, even though its getter set a green
		// icon.
		this.setTechnicalSystemErrors(true);
	}
	
	/**
	 * Drops Save and Exit and keeps Save As; both buttons were already created by initialize(), so
	 * these getters return the existing instances and remove() finds them on the bar.
	 */
	public void setAgentGuiIntegrated() {
		// --- Remove the Save Button --------------------------------------
		this.remove(this.getJButtonSaveFile());
		// --- Remove Exit Button ------------------------------------------
		this.remove(this.getJButtonExit());
		// --- Notify toolBar and enforce repainting -----------------------
		this.validate();
		// Removing components at runtime does not relayout the bar by itself; validate()
		// recomputes the layout and repaint() clears the gaps the removed buttons leave.
		this.repaint();
	}
	
	// --------------------------------------------------------------------
	// ---- From here on: Create the button-objects -----------------------	
	// --------------------------------------------------------------------
	/**
	 * Returns the JButtonSwitch
	 * @return the JButton
	 */
	private JButton getJButtonAppSwitch() {
		// Creating the button only once matters: actionPerformed compares event sources with the
		// getter's result, so a second instance would never match any branch.
		if (jButtonAppSwitch == null) {
			jButtonAppSwitch = new JButton();
			jButtonAppSwitch.setToolTipText("Switch Application ...");
			jButtonAppSwitch.setPreferredSize(this.jButtonSize);
			jButtonAppSwitch.setIcon(GlobalInfo.getImageIcon("Application.gif"));
			// Registered inside the null check, so the toolbar is added as a listener only once
			// and each click reaches actionPerformed a single time.
			jButtonAppSwitch.addActionListener(this);
		}
		return jButtonAppSwitch;
	}
	/**
	 * Returns a separator between AppSwitch and remaining buttons
	 * @return the JSeparator
	 */
	private JSeparator getJButtonAppSwitchSeparator() {
		if (jButtonAppSwitchSeparator == null) {
			jButtonAppSwitchSeparator = new JToolBar.Separator();
		}
		return jButtonAppSwitchSeparator;
	}
	/**
	 * Returns the JButtonNew
	 * @return the JButton
	 */
	private JButton getJButtonNew() {
		if (jButtonNew == null) {
			jButtonNew = new JButton();
			jButtonNew.setToolTipText("New Technical System Group");
			jButtonNew.setPreferredSize(jButtonSize);
			// Without a controller the button keeps only its tooltip and has no icon; the same
			// rule applies to every getter from here to the validate button.
			if (this.groupController != null) {
				jButtonNew.setIcon(GlobalInfo.getImageIcon("MBnew.png"));
			}
			jButtonNew.addActionListener(this);
		}
		return jButtonNew;
	}
	/**
	 * Returns the JButtonOpenFile
	 * @return the JButton
	 */
	private JButton getJButtonOpenFile() {
		if (jButtonOpenFile == null) {
			jButtonOpenFile = new JButton();
			jButtonOpenFile.setToolTipText("Open File");
			jButtonOpenFile.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonOpenFile.setIcon(GlobalInfo.getImageIcon("MBopen.png"));
			}
			jButtonOpenFile.addActionListener(this);
		}
		return jButtonOpenFile;
	}
	/**
	 * Returns the JButtonSaveFile
	 * @return the JButton
	 */
	private JButton getJButtonSaveFile() {
		if (jButtonSaveFile == null) {
			jButtonSaveFile = new JButton();
			jButtonSaveFile.setToolTipText("Save File");
			jButtonSaveFile.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonSaveFile.setIcon(GlobalInfo.getImageIcon("MBsave.png"));
			}
			jButtonSaveFile.addActionListener(this);
		}
		return jButtonSaveFile;
	}
	/**
	 * Returns the JButtonSaveAsFile
	 * @return the JButton
	 */
	private JButton getJButtonSaveAsFile() {
		if (jButtonSaveAsFile == null) {
			jButtonSaveAsFile = new JButton();
			jButtonSaveAsFile.setToolTipText("Save File As");
			jButtonSaveAsFile.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonSaveAsFile.setIcon(GlobalInfo.getImageIcon("MBsaveAs.png"));
			}
			jButtonSaveAsFile.addActionListener(this);
		}
		return jButtonSaveAsFile;
	}
	/**
	 * Returns the JButtonAddTechnicalSystem
	 * @return the JButton
	 */
	private JButton getJButtonAddTechnicalSystem() {
		if (jButtonAddTechnicalSystem == null) {
			jButtonAddTechnicalSystem = new JButton();
			jButtonAddTechnicalSystem.setToolTipText("Add Technical System");
			jButtonAddTechnicalSystem.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonAddTechnicalSystem.setIcon(GlobalInfo.getImageIcon("TreeIconSystemPlus.png"));
			}
			jButtonAddTechnicalSystem.addActionListener(this);			
		}
		return jButtonAddTechnicalSystem;
	}
	/**
	 * Returns the JButtonAddTechnicalSystemSchedule
	 * @return the JButton
	 */
	private JButton getJButtonAddTechnicalSystemSchedule() {
		if (jButtonAddTechnicalSystemSchedule == null) {
			jButtonAddTechnicalSystemSchedule = new JButton();
			jButtonAddTechnicalSystemSchedule.setToolTipText("Add Technical System Schedule");
			jButtonAddTechnicalSystemSchedule.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonAddTechnicalSystemSchedule.setIcon(GlobalInfo.getImageIcon("TreeIconSchedulePlus.png"));	
			}
			jButtonAddTechnicalSystemSchedule.addActionListener(this);			
		}
		return jButtonAddTechnicalSystemSchedule;
	}
	/**
	 * Returns the JButtonAddTechnicalSystemGroup
	 * @return the JButton
	 */
	private JButton getJButtonAddTechnicalSystemGroup() {
		if (jButtonAddTechnicalSystemGroup == null) {
			jButtonAddTechnicalSystemGroup = new JButton();
			jButtonAddTechnicalSystemGroup.setToolTipText("Add Technical System Group");
			jButtonAddTechnicalSystemGroup.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonAddTechnicalSystemGroup.setIcon(GlobalInfo.getImageIcon("TreeIconGroupPlus.png"));
			}
			jButtonAddTechnicalSystemGroup.addActionListener(this);			
		}
		return jButtonAddTechnicalSystemGroup;
	}
	/**
	 * Returns the JButtonCopySystemDefinition
	 * @return the JButton
	 */
	private JButton getJButtonCopySystemDefinition() {
		if (jButtonCopySystemDefinition == null) {
			jButtonCopySystemDefinition = new JButton();
			jButtonCopySystemDefinition.setToolTipText("Copy System Definition ...");
			jButtonCopySystemDefinition.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonCopySystemDefinition.setIcon(GlobalInfo.getImageIcon("Copy.png"));
			}
			jButtonCopySystemDefinition.addActionListener(this);			
		}
		return jButtonCopySystemDefinition;
	}
	/**
	 * Returns the JButtonRemoveTechnicalSystem
	 * @return the JButton
	 */
	private JButton getJButtonRemoveTechnicalSystem() {
		if (jButtonRemoveTechnicalSystem == null) {
			jButtonRemoveTechnicalSystem = new JButton();
			jButtonRemoveTechnicalSystem.setToolTipText("Remove Group Member");
			jButtonRemoveTechnicalSystem.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonRemoveTechnicalSystem.setIcon(GlobalInfo.getImageIcon("ListMinus.png"));
			}
			jButtonRemoveTechnicalSystem.addActionListener(this);			
		}
		return jButtonRemoveTechnicalSystem;
	}
	/**
	 * Returns the JButtonViewBaseModel
	 * @return the JButton
	 */
	private JButton getJButtonViewBaseModel() {
		if (jButtonViewBaseModel == null) {
			jButtonViewBaseModel = new JButton();
			jButtonViewBaseModel.setToolTipText("Switch all System Views to Base Model configuration ...");
			jButtonViewBaseModel.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonViewBaseModel.setIcon(GlobalInfo.getImageIcon("MBTools.png"));
			}
			jButtonViewBaseModel.addActionListener(this);
		}
		return jButtonViewBaseModel;
	}
	/**
	 * Returns the JButtonViewEvaluation
	 * @return the JButton
	 */
	private JButton getJButtonViewEvaluation() {
		if (jButtonViewEvaluation == null) {
			jButtonViewEvaluation = new JButton();
			jButtonViewEvaluation.setToolTipText("Switch all System Views to Evaluation configuration ... ");
			jButtonViewEvaluation.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonViewEvaluation.setIcon(GlobalInfo.getImageIcon("MBplay.png"));
			}
			jButtonViewEvaluation.addActionListener(this);
		}
		return jButtonViewEvaluation;
	}
	/**
	 * Returns the JButtonValidate
	 * @return the JButton
	 */
	private JButton getJButtonValidate() {
		if (jButtonValidate == null) {
			jButtonValidate = new JButton();
			jButtonValidate.setToolTipText("Validate settings of the Technical System");
			jButtonValidate.setPreferredSize(jButtonSize);
			if (this.groupController != null) {
				jButtonValidate.setIcon(GlobalInfo.getImageIcon("MBcheckGreen.png"));
			}
			jButtonValidate.addActionListener(this);
		}
		return jButtonValidate;
	}
	/**
	 * Replaces both the icon and the tooltip of the validate button, overriding the green icon its
	 * getter set; for example, true gives MBcheckRed.png with the error text.
	 */
	public void setTechnicalSystemErrors(boolean errors) {
		if (errors==true) {
			this.getJButtonValidate().setIcon(GlobalInfo.getImageIcon("MBcheckRed.png"));
			this.getJButtonValidate().setToolTipText("Errors were found in the configuration of the Technical System!");
		} else {
			this.getJButtonValidate().setIcon(GlobalInfo.getImageIcon("MBcheckGreen.png"));
			this.getJButtonValidate().setToolTipText("No errors were found!");
		}		
	}
	/**
	 * Returns the JButtonExit
	 * @return the JButton
	 */
	private JButton getJButtonExit() {
		// The icon is set without any controller check, unlike most other buttons, so Exit shows
		// its icon under either constructor.
		if (jButtonExit == null) {
			jButtonExit = new JButton();
			jButtonExit.setToolTipText("Exit");
			jButtonExit.setIcon(GlobalInfo.getImageIcon("MBclose.png"));
			jButtonExit.setPreferredSize(jButtonSize);
			jButtonExit.addActionListener(this);
		}
		return jButtonExit;
	}
	
	// --------------------------------------------------------------------
	// --- From here on execution of button actions -----------------------
	// --------------------------------------------------------------------
	public void checkGroup() {
		// Shows whether the group's own system or any member has configuration errors.
		this.setTechnicalSystemErrors(this.groupController.hasConfigurationErrors());
	}
	
	/**
	 * Each branch calls a getter, which returns the button already on the bar, so the == test
	 * works by identity; a source that matches no branch reaches the final else.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		if (ae.getSource()==this.getJButtonAppSwitch()) {
			// --- Open AppSwitch-Menu ---------------------------------------
			this.groupController.getGlobalInfo().showJPopupMenuApplicationSwitch(this.getJButtonAppSwitch(), GlobalInfo.ApplicationInUse.TechnicalSystemGroup, this.groupMainPanel);
			
		} else if (ae.getSource()==this.getJButtonNew()) {
			// --- New group --------------------------------------------------
			groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			// The filter-removal notice goes out before the model is reset, so observers drop any
			// group filter before the new empty group appears.
			groupController.resetGroupModel();
			// Refreshes the validate button for the new model; without this it would keep showing
			// the previous group's state.
			this.checkGroup();
			
		} else if (ae.getSource()==this.getJButtonOpenFile()) {
			// --- Open file --------------------------------------------------
			groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			// The toolbar is passed as the component for the load operation, and the check
			// afterwards shows whether the loaded group has configuration errors.
			groupController.loadOptionModelGroup(this);
			this.checkGroup();
			
		} else if (ae.getSource()==this.getJButtonSaveFile()) {
			// --- Save selected group ----------------------------------------
			this.checkGroup();
			// The check runs before saving, so the validate icon shows the state of the model that
			// is about to be written.
			groupController.saveOptionModelGroup(this);		
			
		} else if (ae.getSource()==this.getJButtonSaveAsFile()) {
			// --- Save selected configuration as ... --------------------------
			this.checkGroup();
			// Uses the same order as Save: check first, then write under a name chosen by the
			// controller.
			groupController.saveOptionModelGroupAs(this);

		} else if (ae.getSource()==this.getJButtonAddTechnicalSystemSchedule()) {
			// --- Add Schedule List to the group ------------------------------
			groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			// The new member returned by the controller becomes the selection, so further buttons
			// such as Copy or Remove act on it at once.
			GroupMember gm = groupController.addScheduleList();
			groupController.getSelectionModel().setSelectedGroupMember(gm);
			
		} else if (ae.getSource()==this.getJButtonAddTechnicalSystem()) {
			// --- Add Technical System (objective) to the group ---------------
			groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			// Same pattern as the schedule branch: the filter notice, then add, then select the
			// returned member.
			GroupMember gm = this.groupController.addTechnicalSystem();
			this.groupController.getSelectionModel().setSelectedGroupMember(gm);
			
		} else if (ae.getSource()==this.getJButtonAddTechnicalSystemGroup()) {
			// --- Add an additional Technical System Group to the group -------
			groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));
			// Adds a nested group member and selects it, as the two branches above do.
			GroupMember gm = groupController.addTechnicalSystemGroup();
			groupController.getSelectionModel().setSelectedGroupMember(gm);
			
		} else if (ae.getSource()==this.getJButtonCopySystemDefinition()) {
			
			// --- Remove the group filter -------------------------------------
			groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupFilterRemove, null));

			// --- Get selected Group Member -----------------------------------
			GroupMember gm2Copy = groupController.getSelectionModel().getSelectedGroupMember();
			// The frame is looked up for this toolbar so the dialogs below are placed relative to
			// the window that holds it.
			Frame owner = this.groupController.getGlobalInfo().getOwnerFrameForComponent(this);
			// With nothing selected, only an information dialog appears and nothing is copied; the
			// filter notice above has already been sent either way.
			if (gm2Copy==null){
				String title = "Missing Subsystem Selection";
				String msg = "Please, select a subsystem out of the current aggregation!";
				JOptionPane.showMessageDialog(owner, msg, title, JOptionPane.INFORMATION_MESSAGE);	
			} else {
				// --- Copy the selected GroupMember ---------------------------
				groupController.copyGroupMember(owner, gm2Copy);
			}
			
		} else if (ae.getSource()==this.getJButtonRemoveTechnicalSystem()) {
			// --- Remove the selected GroupMember -----------------------------
			String title = null;
			String msg = null;
			// This branch sends no filter notice, unlike the add and copy branches, so the current
			// filter stays in place while a member is removed.
			Frame owner = this.groupController.getGlobalInfo().getOwnerFrameForComponent(this);
			GroupMember gm = groupController.getSelectionModel().getSelectedGroupMember();
			if (gm==null) {
				title = "Missing Selection!";
				msg = "Please, select the Group Member that you want to delete!";
				JOptionPane.showMessageDialog(owner, msg, title, JOptionPane.INFORMATION_MESSAGE);
			} else {
				title = "Delete Technial System!";
				msg = "Are you sure that you want to delete the selected Group Member?";
				int userAnswer = JOptionPane.showConfirmDialog(owner, msg, title, JOptionPane.YES_NO_OPTION);
				// Only an explicit Yes removes the member; No, or closing the dialog, which
				// returns CLOSED_OPTION, leaves the group unchanged.
				if (userAnswer==JOptionPane.YES_OPTION) {
					groupController.removeGroupMember(gm);
				}
			}
		
		} else if (ae.getSource()==this.getJButtonViewBaseModel()) {
			// The new object is not stored, so any view change comes from its construction with
			// the controller and the base-model view.
			new GroupTreeViewSwitch(this.groupController, MainPanel.MainPanelView.BaseModelView);

		} else if (ae.getSource()==this.getJButtonViewEvaluation()) {
			// Same as the branch above, but with the evaluation view.
			new GroupTreeViewSwitch(this.groupController, MainPanel.MainPanelView.EvaluationView);
			
		} else if (ae.getSource()==this.getJButtonValidate()) {
			// --- Start check of current group ---------------------------
			this.checkGroup();
			
		} else if (ae.getSource()==this.getJButtonExit()) {
			// --- Close the GUI ------------------------------------------
			this.groupMainPanel.closeOptionModelGUI();
			
		} else {
			// Reached only when an event comes from a source other than the buttons tested above;
			// it prints a fixed text and does not name the source.
			System.out.println("Unknown action performed form: ");
		}
		
	}
	
}
