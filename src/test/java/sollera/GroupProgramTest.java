/*
 * Uses the group program through its window as a user would, for tool bar, tree, member table,
 * validation, saving and opening, nested groups and switching to the schedule program. Each test
 * starts the program and looks up its frame, main panel and controller. After each test, all
 * windows are closed and the schedule program's frame is cleared from its singleton. Dialogs, file
 * choosers and popup menus block or appear later, so the actions that open them run through
 * invokeLater or a dispatched mouse event. The ScheduleProgramTest helpers then answer them and
 * wait for the result.
 */
package sollera;

import static energy.schedule.ScheduleProgramTest.answerOptionPane;
import static energy.schedule.ScheduleProgramTest.chooseFile;
import static energy.schedule.ScheduleProgramTest.find;
import static energy.schedule.ScheduleProgramTest.onEdt;
import static energy.schedule.ScheduleProgramTest.waitForWindow;
import static energy.schedule.ScheduleProgramTest.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import energy.OptionModelController;
import energy.evaluation.EvaluationProcessTest;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.GroupMember;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystemGroup;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemStateTime;
import energy.optionModel.gui.MainPanel;
import energy.optionModel.gui.StatusBar;
import energy.optionModel.persistence.TechnicalSystem_StorageHandler;
import energy.schedule.ApplicationSchedule;
import energy.schedule.ScheduleControllerTest;
import energy.schedule.gui.ScheduleApplicationFrame;
import energy.schedule.gui.ScheduleMainPanel;
import energy.schedule.persistence.ScheduleList_StorageHandler;

import sollera.gui.GroupApplicationFrame;
import sollera.gui.GroupMainPanel;
import sollera.gui.GroupMemberTableSelection;
import sollera.gui.GroupTree;
import sollera.persistence.TechnicalSystemGroup_StorageHandler;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Uses the group program through its window, as a user would.
 */
public class GroupProgramTest {

	/**
	 * Receives the schedule list and group files that the tests save and open again.
	 */
	@TempDir
	Path tempDir;

	private GroupApplicationFrame frame;
	private GroupMainPanel mainPanel;
	private GroupController groupController;

	@BeforeEach
	public void startProgram() throws Exception {
		GroupApplicationFrame.main(new String[0]);
		frame = (GroupApplicationFrame) waitForWindow(w -> w instanceof GroupApplicationFrame);
		mainPanel = (GroupMainPanel) frame.getContentPane();
		groupController = mainPanel.getGroupController();
	}

	@AfterEach
	public void closeProgram() throws Exception {
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		// Clearing the singleton's frame means that a later switch to the schedule program has to
		// open a new window, instead of finding one left from an earlier test.
		ApplicationSchedule.getInstance().setScheduleApplicationFrame(null);
	}

	/**
	 * Returns the tool bar button with the tooltip, or else the first whose tooltip starts with the text.
	 */
	private AbstractButton getToolBarButton(String toolTipText) {
		// An exact tooltip match is tried first. The prefix match finds buttons such as the
		// validation button, whose tooltip is longer than the text given.
		AbstractButton button = find(mainPanel.getMainPanelToolBar(), AbstractButton.class, b -> b.getToolTipText().equals(toolTipText));
		return button != null ? button : find(mainPanel.getMainPanelToolBar(), AbstractButton.class, b -> b.getToolTipText().startsWith(toolTipText));
	}

	private void click(String toolTipText) throws Exception {
		onEdt(getToolBarButton(toolTipText)::doClick);
	}

	/**
	 * Waits for the condition, then until the event thread has finished the current action.
	 */
	private static void waitUntilDone(java.util.function.BooleanSupplier condition) throws Exception {
		waitUntil(condition);
		// The empty action queued on the event thread returns only after the events already
		// queued, so the UI has finished reacting to the condition.
		onEdt(() -> { });
	}

	private GroupTree getTree() {
		return find(mainPanel, GroupTree.class, t -> true);
	}

	private JTable getMemberTable() {
		return find(find(mainPanel, GroupMemberTableSelection.class, p -> true), JTable.class, t -> true);
	}

	private Component getMemberView() {
		// The member view is the lower half of the split pane that holds the member table, and it
		// shows the selected member's editor.
		return ((JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, find(mainPanel, GroupMemberTableSelection.class, p -> true))).getBottomComponent();
	}

	private List<String> getNetworkIDs() {
		List<String> networkIDs = new ArrayList<String>();
		for (int row = 0; row < getMemberTable().getRowCount(); row++) {
			// Column 0 holds the member's tree node object, which is where its network ID is read.
			networkIDs.add(((GroupTreeNodeObject) getMemberTable().getValueAt(row, 0)).getGroupMember().getNetworkID());
		}
		return networkIDs;
	}

	private GroupTreeNodeObject getGtno(int row) {
		// Row 0 of the tree is the group's root, and members follow below it.
		return (GroupTreeNodeObject) ((DefaultMutableTreeNode) getTree().getPathForRow(row).getLastPathComponent()).getUserObject();
	}

	private void selectTreeRow(int row) throws Exception {
		onEdt(() -> getTree().setSelectionRow(row));
	}

	/**
	 * Right-clicks the row of the tree and chooses the item of the popup menu.
	 */
	private void chooseInTreePopup(int row, String itemText) throws Exception {
		onEdt(() -> {
			Rectangle bounds = getTree().getRowBounds(row);
			// A right-button press with the popup trigger flag set, just inside the row's bounds,
			// makes the tree open its popup menu.
			getTree().dispatchEvent(new MouseEvent(getTree(), MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, bounds.x + 2, bounds.y + 2, 1, true, MouseEvent.BUTTON3));
		});
		// The popup shows up later as its own window, so the test waits until the item is showing
		// before clicking it.
		Window popupWindow = waitForWindow(w -> find(w, JMenuItem.class, i -> itemText.equals(i.getText()) && i.isShowing()) != null);
		onEdt(find(popupWindow, JMenuItem.class, i -> itemText.equals(i.getText()))::doClick);
	}

	private int countShownTreeRows() {
		int shown = 0;
		for (int row = 0; row < getTree().getRowCount(); row++) {
			// Rows hidden by the filter have zero height, so counting rows with a height counts
			// only the shown ones.
			if (getTree().getRowBounds(row).height > 0) shown++;
		}
		return shown;
	}

	@Test
	public void startsWithToolBarTreeStatusBarAndSystemDefinition() {
		assertEquals("Group of Technical Systems", frame.getTitle());
		assertTrue(mainPanel.getMainPanelToolBar().isShowing());
		assertTrue(find(mainPanel, StatusBar.class, s -> true).isShowing());
		assertEquals(1, getTree().getRowCount());
		assertEquals(null, getGtno(0).getGroupMember());
		// The root carries no group member, and its caption with the Both style starts with
		// "Aggregator".
		assertTrue(getGtno(0).toString(GroupTree.GroupNodeCaptionStyle.Both).startsWith("Aggregator"));
		JTabbedPane tabbedPane = find(mainPanel, JTabbedPane.class, t -> true);
		assertEquals("System Definition", tabbedPane.getTitleAt(0));
		assertEquals(0, tabbedPane.getSelectedIndex());
		assertSame(mainPanel.getMainPanel4GroupTechnicalSystem(), tabbedPane.getComponentAt(0));
	}

	@Test
	public void keepsTheSystemDefinitionTabAfterShowingThePanelAsMember() throws Exception {
		// Switching the panel into member mode and back must keep the group's own system
		// definition as the first tab. Adding a member then moves to the second tab and shows a
		// system editor.
		onEdt(() -> mainPanel.setIsGroupMemberPanel(true));
		onEdt(() -> mainPanel.setIsGroupMemberPanel(false));
		JTabbedPane tabbedPane = find(mainPanel, JTabbedPane.class, t -> true);
		assertSame(mainPanel.getMainPanel4GroupTechnicalSystem(), tabbedPane.getComponentAt(0));
		click("Add Technical System");
		assertEquals(1, tabbedPane.getSelectedIndex());
		assertTrue(getMemberView() instanceof MainPanel);
	}

	@Test
	public void addsEditsCopiesAndRemovesMembersAndFiltersTheTree() throws Exception {
		click("Add Technical System");
		assertTrue(getMemberView() instanceof MainPanel);
		click("Add Technical System Schedule");
		assertTrue(getMemberView() instanceof ScheduleMainPanel);
		// The group member is added from the tree's popup, and its view appears later, hence the
		// wait.
		chooseInTreePopup(0, "Add Technical System Group");
		waitUntil(() -> getMemberView() instanceof GroupMainPanel);
		// Network IDs are given in the order the members are added, and the tree shows the root
		// plus the three members.
		assertEquals(List.of("N1", "N2", "N3"), getNetworkIDs());
		assertEquals(4, getTree().getRowCount());
		assertEquals(1, find(mainPanel, JTabbedPane.class, t -> true).getSelectedIndex());

		// --- Edit a network ID in the member table ---
		onEdt(() -> {
			// The edit is stopped inside the same event thread action, so the new network ID is
			// committed before the table is read.
			getMemberTable().editCellAt(0, 0);
			((JTextField) getMemberTable().getEditorComponent()).setText("Boiler");
			getMemberTable().getCellEditor().stopCellEditing();
		});
		assertEquals(List.of("Boiler", "N2", "N3"), getNetworkIDs());
		// --- The tree's node is as wide as its new caption ---
		Object boilerNode = getTree().getPathForRow(1).getLastPathComponent();
		// After a rename the tree must lay the row out again, so the row is as wide as the
		// renderer's preferred width for the new caption.
		assertEquals(getTree().getCellRenderer().getTreeCellRendererComponent(getTree(), boilerNode, false, false, true, 1, false).getPreferredSize().width, getTree().getRowBounds(1).width);

		// --- Copy: at the end of the tree, the model and the table, with a new network ID ---
		selectTreeRow(1);
		// The copy is appended at the end of the group, the tree and the table. It gets N1, which
		// the rename has freed, and a technical system object of its own, not the original's.
		click("Copy System Definition");
		assertEquals("N1 - Technical System", getGtno(4).toString(GroupTree.GroupNodeCaptionStyle.Both));
		assertSame(groupController.getTechnicalSystemGroup().getGroupMembers().get(3), getGtno(4).getGroupMember());
		assertEquals(List.of("Boiler", "N2", "N3", "N1"), getNetworkIDs());
		assertNotSame(getGtno(1).getGroupMember().getControlledSystem().getTechnicalSystem(), getGtno(4).getGroupMember().getControlledSystem().getTechnicalSystem());

		// --- Remove after the question ---
		selectTreeRow(3);
		// Removing asks first, and the question blocks the event thread, so the click is queued
		// and the dialog is answered with Yes.
		SwingUtilities.invokeLater(getToolBarButton("Remove Group Member")::doClick);
		answerOptionPane("OptionPane.yesButtonText");
		waitUntilDone(() -> getMemberTable().getRowCount() == 3);
		// Row 3 was the nested group N3. After its removal the tree holds the root, Boiler, N2 and
		// the copy N1, and no member stays selected.
		assertEquals(4, getTree().getRowCount());
		assertEquals(List.of("Boiler", "N2", "N1"), getNetworkIDs());
		assertEquals(3, groupController.getTechnicalSystemGroup().getGroupMembers().size());
		assertEquals(null, groupController.getSelectionModel().getSelectedGroupMember());

		// --- Switch all views ---
		MainPanel memberPanel = (MainPanel) getGtno(1).getGroupMemberVisualisation();
		click("Switch all System Views to Evaluation");
		// Component 0 of a system panel is the view it currently shows, and both the member's
		// panel and the group's panel switch.
		assertSame(memberPanel.getJPanelEvaluationView(), memberPanel.getComponent(0));
		MainPanel groupPanel = mainPanel.getMainPanel4GroupTechnicalSystem();
		assertSame(groupPanel.getJPanelEvaluationView(), groupPanel.getComponent(0));
		click("Switch all System Views to Base Model");
		assertSame(memberPanel.getJTabbedPaneBaseModel(), memberPanel.getComponent(0));

		// --- Caption style and filter ---
		@SuppressWarnings("unchecked")
		JComboBox<GroupTree.GroupNodeCaptionStyle> captionStyle = find(mainPanel, JComboBox.class, c -> true);
		// With the NetworkID style, the caption shows only the network ID, here "Boiler".
		onEdt(() -> captionStyle.setSelectedItem(GroupTree.GroupNodeCaptionStyle.NetworkID));
		assertEquals("Boiler", getGtno(1).toString(getTree().getGroupNodeCaptionStyle()));
		// The filter field is found as the one editable text field that is still empty at this
		// point.
		JTextField filter = find(mainPanel, JTextField.class, f -> "".equals(f.getText()) && f.isEditable());
		onEdt(() -> filter.setText("boil"));
		// "boil" matches Boiler in any case, so only the root and that member stay shown.
		assertEquals(2, countShownTreeRows());
		// Adding a member clears the filter, so all five rows show: the root plus four members.
		click("Add Technical System");
		assertEquals("", filter.getText());
		assertEquals(5, countShownTreeRows());
	}

	@Test
	public void givesTheGroupOneInterfacePerEnergyCarrierAndValidates() throws Exception {
		click("Add Technical System");
		GroupMember member = groupController.getSelectionModel().getSelectedGroupMember();
		OptionModelController memberController = groupController.getGroupTreeModel().getGroupTreeNodeObject(member).getGroupMemberOptionModelController();
		File systemFile = tempDir.resolve("boiler.xml").toFile();
		new TechnicalSystem_StorageHandler().saveModelAsFile(systemFile, EvaluationProcessTest.createController(60, 120, EvaluationProcessTest.START + 6 * EvaluationProcessTest.HOUR).getTechnicalSystem());
		// --- The member's editor opens a system with one electricity interface ---
		onEdt(() -> memberController.loadTechnicalSystem(systemFile, null));
		assertSame(memberController.getTechnicalSystem(), member.getControlledSystem().getTechnicalSystem());

		// --- The group's interfaces follow at once ---
		TechnicalInterfaceConfiguration groupConfiguration = groupController.getTechnicalSystemGroup().getTechnicalSystem().getInterfaceConfigurations().get(0);
		// The group has one interface per energy carrier of its members, and the worked example
		// uses only electricity.
		assertEquals(1, groupConfiguration.getTechnicalInterfaces().size());
		assertEquals(EnergyCarrier.ELECTRICITY, groupConfiguration.getTechnicalInterfaces().get(0).getEnergyCarrier());

		// --- The group's own system gets a start state, so only the members decide ---
		State groupState = new State();
		groupState.setStateID("G");
		groupConfiguration.getSystemStates().add(groupState);
		TechnicalSystemState start = new TechnicalSystemState();
		start.setConfigID(groupConfiguration.getConfigID());
		start.setStateID("G");
		TechnicalSystemStateTime end = new TechnicalSystemStateTime();
		end.setGlobalTime(EvaluationProcessTest.HOUR);
		groupController.getGroupOptionModelController().getEvaluationSettings().getEvaluationStateList().add(start);
		groupController.getGroupOptionModelController().getEvaluationSettings().getEvaluationStateList().add(end);
		// Clicking the validation button checks the group again, and its tooltip then changes to
		// "No errors were found!".
		click("Errors were found");
		assertEquals("No errors were found!", getToolBarButton("No errors").getToolTipText());

		// Once the member's evaluation states are removed, validation must find errors again, and
		// the button shows the errors tooltip.
		memberController.getEvaluationSettings().getEvaluationStateList().clear();
		click("No errors");
		assertTrue(getToolBarButton("Errors were found").isShowing());
	}

	@Test
	public void savesAndOpensGroupsAsXmlAndGomAndAsksBeforeClosing() throws Exception {
		click("Add Technical System");
		click("Add Technical System Schedule");
		GroupMember scheduleMember = groupController.getSelectionModel().getSelectedGroupMember();
		ScheduleList scheduleList = new ScheduleList();
		// The strategy class name contains a non-ASCII character, to check that it survives saving
		// and opening in both formats.
		scheduleList.getSchedules().add(ScheduleControllerTest.createSchedule("a.Strategy\u00c4", 3));
		File scheduleFile = tempDir.resolve("schedules.som").toFile();
		new ScheduleList_StorageHandler().saveScheduleAsFile(scheduleFile, scheduleList);
		// --- The member's schedule panel opens a schedule list ---
		onEdt(() -> groupController.getGroupTreeModel().getGroupTreeNodeObject(scheduleMember).getGroupMemberScheduleController().loadScheduleList(scheduleFile));
		click("Add Technical System Group");

		// XML and gom are each saved, replaced by a new group and opened again, with the same
		// checks applied to both.
		for (String fileName : new String[] { "group.xml", "group.gom" }) {
			File file = tempDir.resolve(fileName).toFile();
			// The file chooser blocks the event thread, so the click is queued and chooseFile
			// picks the file.
			SwingUtilities.invokeLater(getToolBarButton("Save File As")::doClick);
			chooseFile(file);
			// The wait ends once the file is the controller's current file and exists on disk, so
			// the save is complete.
			waitUntilDone(() -> file.equals(groupController.getCurrentFile()) && file.exists());
			// A new group has only its root in the tree, which proves the reopened members come
			// from the file.
			click("New Technical System Group");
			assertEquals(1, getTree().getRowCount());

			SwingUtilities.invokeLater(getToolBarButton("Open File")::doClick);
			chooseFile(file);
			// Opening selects a member, which is taken as the sign that loading has finished.
			waitUntilDone(() -> groupController.getSelectionModel().getSelectedGroupMember() != null);
			assertEquals(4, getTree().getRowCount());
			assertEquals(List.of("N1", "N2", "N3"), getNetworkIDs());
			assertEquals("Technical System", getGtno(1).getGroupMemberOptionModelController().getTechnicalSystem().getSystemID());
			Schedule schedule = getGtno(2).getGroupMemberScheduleController().getScheduleList().getSchedules().get(0);
			// The schedule comes back with an empty state list, but with its evaluation chain,
			// whose parent is S1.
			assertTrue(schedule.getTechnicalSystemStateList().isEmpty());
			assertEquals("S1", schedule.getTechnicalSystemStateEvaluation().getParent().getStateID());
			assertEquals("a.Strategy\u00c4", schedule.getStrategyClass());
			assertEquals(GroupController.GroupMemberType.TechnicalSystemGroup, getGtno(3).getGroupMemberType());
			// A group that was just opened counts as unchanged.
			assertFalse(groupController.hasGroupChanged());
		}

		// --- Closing with unsaved changes asks; Cancel keeps the window ---
		click("Add Technical System");
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		answerOptionPane("OptionPane.cancelButtonText");
		waitUntil(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w != frame && w.isShowing()));
		assertTrue(frame.isShowing());
	}

	@Test
	public void keepsNestedGroupMembersBelowTheirGroup() throws Exception {
		click("Add Technical System Group");
		// The nested group is tree row 1, and its controller adds a member that the tree shows at
		// row 2.
		GroupController nestedController = getGtno(1).getGroupMemberGroupController();
		onEdt(nestedController::addTechnicalSystem);
		waitUntil(() -> getTree().getRowCount() == 3);
		assertSame(nestedController.getTechnicalSystemGroup().getGroupMembers().get(0), getGtno(2).getGroupMember());

		// --- Copy and remove work in the nested group ---
		selectTreeRow(2);
		// The copy goes into the nested group, not the outer one. Within the nested group it gets
		// N2.
		click("Copy System Definition");
		assertEquals(2, nestedController.getTechnicalSystemGroup().getGroupMembers().size());
		assertEquals("N2", getGtno(3).getGroupMember().getNetworkID());
		assertEquals(List.of("N1", "N2"), getNetworkIDs());
		// The copy is still selected, so removing it brings the tree back to three rows and leaves
		// one member in the nested group and its tree model.
		SwingUtilities.invokeLater(getToolBarButton("Remove Group Member")::doClick);
		answerOptionPane("OptionPane.yesButtonText");
		waitUntilDone(() -> getTree().getRowCount() == 3);
		assertEquals(1, nestedController.getTechnicalSystemGroup().getGroupMembers().size());
		assertEquals(1, nestedController.getGroupTreeModel().getRootNode().getChildCount());
	}

	@Test
	public void switchesToTheScheduleProgram() throws Exception {
		ScheduleApplicationFrame firstFrame = null;
		// Two rounds check that the singleton always refers to the frame shown, and that after the
		// first frame is disposed the next switch opens a new one.
		for (int i = 0; i < 2; i++) {
			onEdt(getToolBarButton("Switch Application")::doClick);
			Window popupWindow = waitForWindow(w -> find(w, JMenuItem.class, item -> "Schedules".equals(item.getText()) && item.isShowing()) != null);
			onEdt(find(popupWindow, JMenuItem.class, item -> "Schedules".equals(item.getText()))::doClick);
			ScheduleApplicationFrame scheduleFrame = (ScheduleApplicationFrame) waitForWindow(w -> w instanceof ScheduleApplicationFrame);
			assertSame(ApplicationSchedule.getInstance().getScheduleApplicationFrame(), scheduleFrame);
			assertNotSame(firstFrame, scheduleFrame);
			firstFrame = scheduleFrame;
			// --- Closing the schedule window; the next switch opens a new one ---
			onEdt(scheduleFrame::dispose);
		}
		// Switching programs leaves the group frame open.
		assertTrue(frame.isShowing());
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void refusesSerializedGroupsHoldingForeignClasses() {
		TechnicalSystemGroup_StorageHandler tsgsh = new TechnicalSystemGroup_StorageHandler(groupController);
		TechnicalSystemGroup tsg = groupController.getTechnicalSystemGroup();
		((List) tsg.getGroupMembers()).add(new File("foreign"));
		File file = tempDir.resolve("foreign.gom").toFile();
		assertTrue(tsgsh.saveGroupAsFile(file, tsg));
		assertNull(tsgsh.loadGroupFromFile(file));
		assertNull(tsgsh.getTechnicalSystemGroupFromBase64String(tsgsh.getTechnicalSystemGroupAsBase64String(tsg)));
	}

}
