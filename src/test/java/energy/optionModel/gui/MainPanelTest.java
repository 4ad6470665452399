/*
 * Shows a MainPanel for a fresh OptionModelController in a visible JFrame before each test, then
 * drives the editor like a user. It clicks buttons found by their text, sets table cells, sends
 * mouse clicks and answers popups and dialogs. The tests then check the TechnicalSystem and the
 * selection model held by the controller. Steps that open a modal window go through invokeLater,
 * and the test thread waits for that window before answering it on the event thread; the other
 * steps run with onEdt and finish before the checks. writeSystemFile saves a known system into the
 * temp directory for the tests that start from a loaded file, and all windows are disposed after
 * each test.
 */
package energy.optionModel.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static energy.schedule.ScheduleProgramTest.find;
import static energy.schedule.ScheduleProgramTest.onEdt;
import static energy.schedule.ScheduleProgramTest.waitForWindow;
import static energy.schedule.ScheduleProgramTest.waitUntil;

import energy.OptionModelController;
import energy.optionModel.Connectivity;
import energy.optionModel.Duration;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.State;
import energy.optionModel.StateTransition;
import energy.optionModel.StorageInterface;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystem;
import energy.optionModel.TimeUnit;
import energy.optionModel.gui.components.EnergyCarrierConnectivityComboElement;
import energy.optionModel.gui.components.JPopupMenueModal;
import energy.optionModel.gui.components.TimeUnitComboBox;
import energy.optionModel.persistence.TechnicalSystem_StorageHandler;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Uses the technical-system editor in a frame, as a user would.
 */
public class MainPanelTest {

	@TempDir
	Path tempDir;

	private OptionModelController omc;
	private MainPanel mainPanel;

	/**
	 * The frame is made visible at a fixed size so the tables are laid out and the mouse events in
	 * editDuration land on a real cell.
	 */
	@BeforeEach
	public void showEditor() throws Exception {
		omc = new OptionModelController();
		onEdt(() -> {
			mainPanel = new MainPanel(omc);
			JFrame frame = new JFrame();
			frame.setContentPane(mainPanel);
			frame.setSize(1000, 650);
			frame.setVisible(true);
		});
	}

	@AfterEach
	public void closeEditor() throws Exception {
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	private static void click(Container container, String buttonText) {
		// The first button anywhere in the container whose text equals buttonText is clicked.
		find(container, AbstractButton.class, b -> buttonText.equals(b.getText())).doClick();
	}

	private static Duration duration(long value, TimeUnit unit) {
		Duration duration = new Duration();
		duration.setValue(value);
		duration.setUnit(unit);
		return duration;
	}

	/**
	 * With the KILO prefix and hours as time unit the value is in kWh, so 10 means 10 kWh.
	 */
	private static EnergyAmount kiloWattHours(double value) {
		EnergyAmount energyAmount = new EnergyAmount();
		energyAmount.setValue(value);
		energyAmount.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
		energyAmount.setTimeUnit(TimeUnit.HOUR_H);
		return energyAmount;
	}

	/**
	 * Clicks "Add Interface" and chooses the kind in the popup.
	 */
	private void addInterface(String kind, int interfacesAfterwards) throws Exception {
		// The interface kind is chosen in a modal popup, so the click is queued and the popup is
		// answered once it has appeared.
		SwingUtilities.invokeLater(() -> click(mainPanel.getTechnicalInterfacePanel(), "Add Interface"));
		Window popup = waitForWindow(w -> w instanceof JPopupMenueModal);
		onEdt(() -> click(popup, kind));
		// The wait ends when the selected configuration holds the given number of interfaces, 1
		// and then 2 in buildsASystemAndSavesIt.
		waitUntil(() -> omc.getSelectionModel().getSelectedTechnicalInterfaceConfiguration().getTechnicalInterfaces().size() == interfacesAfterwards);
	}

	/**
	 * Clicks the duration in the column of the first transition and edits it in the duration dialog;
	 * afterwards no duration dialog is left open.
	 */
	private void editDuration(int column, String value, TimeUnit unit) throws Exception {
		JTable table = mainPanel.getStatePanel().getJTableTransitions();
		SwingUtilities.invokeLater(() -> {
			// Press, release and click are sent 2 px inside the top-left corner of the cell in row
			// 0, the three events a real left click produces, and this is what opens the duration
			// dialog.
			Rectangle cell = table.getCellRect(0, column, true);
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 1, false, MouseEvent.BUTTON1));
		});
		Window dialog = waitForWindow(w -> w instanceof DurationDialog);
		onEdt(() -> {
			// The first text field takes the number and the TimeUnitComboBox its unit; OK applies
			// both.
			find(dialog, JTextField.class, t -> true).setText(value);
			find(dialog, TimeUnitComboBox.class, c -> true).setTimeUnit(unit);
			click(dialog, "OK");
		});
		// The dialog must be hidden and the table must have left edit mode before the test goes
		// on.
		waitUntil(() -> !dialog.isShowing() && !table.isEditing());
		// The pause gives a second duration dialog time to appear, so the assert below would catch
		// a dialog reopened by the finished edit.
		Thread.sleep(200);
		assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof DurationDialog && w.isShowing()));
	}

	/**
	 * Writes a system with the configuration "Standard": interfaces I1 (electricity) and I2 (heat storage,
	 * 10 kWh), states A, B and C, transitions A to B and C to B.
	 */
	private File writeSystemFile() {
		TechnicalSystem ts = new TechnicalSystem();
		TechnicalInterfaceConfiguration tic = new TechnicalInterfaceConfiguration();
		tic.setConfigID("Standard");
		TechnicalInterface ti = new TechnicalInterface();
		ti.setInterfaceID("I1");
		ti.setEnergyCarrier(EnergyCarrier.ELECTRICITY);
		ti.setConnectivity(Connectivity.INPUT);
		StorageInterface si = new StorageInterface();
		si.setInterfaceID("I2");
		si.setEnergyCarrier(EnergyCarrier.HEAT);
		si.setConnectivity(Connectivity.OUTPUT);
		si.setCapacity(kiloWattHours(10));
		// The current load of 2 kWh is checked to stay as it is in
		// keepsTheCapacityIfItIsNotANumber.
		si.setCurrentLoad(kiloWattHours(2));
		tic.getTechnicalInterfaces().add(ti);
		tic.getTechnicalInterfaces().add(si);
		for (String stateID : new String[] { "A", "B", "C" }) {
			State state = new State();
			state.setStateID(stateID);
			// Every state except B gets one transition to B, so removing B leaves transitions that
			// point to a missing state.
			if (stateID.equals("B") == false) {
				StateTransition stateTransition = new StateTransition();
				stateTransition.setNextStateID("B");
				state.getStateTransitions().add(stateTransition);
			}
			tic.getSystemStates().add(state);
		}
		ts.getInterfaceConfigurations().add(tic);
		File file = tempDir.resolve("system.xml").toFile();
		// Saving returns true on success; a failure stops the test here rather than at a missing
		// file.
		assertTrue(new TechnicalSystem_StorageHandler().saveModelAsFile(file, ts));
		return file;
	}

	@Test
	public void buildsASystemAndSavesIt() throws Exception {
		onEdt(() -> {
			mainPanel.getTechnicalSystemPanel().getJTextFieldSystemID().setText("Boiler");
			// The new configuration becomes the selected one, and the interfaces and states below
			// are added to it.
			click(mainPanel.getTechnicalSystemPanel(), "Add Configuration");
		});
		addInterface("Technical Interface", 1);
		addInterface("Storage Interface", 2);
		onEdt(() -> {
			TechnicalInterfacePanel interfacePanel = mainPanel.getTechnicalInterfacePanel();
			// The storage interface added last is still selected, so carrier, capacity and the
			// apply button act on it.
			interfacePanel.getEnergyCarrierConnectivityComboBox().setSelectedItem(new EnergyCarrierConnectivityComboElement(EnergyCarrier.HEAT, Connectivity.OUTPUT, null));
			find(interfacePanel.getEnergyAmountPanelCapacity(), JTextField.class, t -> true).setText("10");
			interfacePanel.getJButtonApplyStorage().doClick();

			StatePanel statePanel = mainPanel.getStatePanel();
			click(statePanel, "Add State");
			click(statePanel, "Add State");
			// Column 0 of the states table holds the state ID, so the two new states are named A
			// and B.
			statePanel.getJTableStates().setValueAt("A", 0, 0);
			statePanel.getJTableStates().setValueAt("B", 1, 0);
			// A is selected so that the transition is added to it; its next state is checked to be
			// B below.
			statePanel.getJTableStates().setRowSelectionInterval(0, 0);
			click(statePanel, "Add Transition");
			mainPanel.getJTabbedPaneBaseModel().setSelectedIndex(2);
		});
		// Column 2 sets the minimum and column 3 the maximum duration: 1 h is asserted as
		// 3,600,000 ms and 2 h as 7,200,000 ms.
		editDuration(2, "1", TimeUnit.HOUR_H);
		editDuration(3, "2", TimeUnit.HOUR_H);

		TechnicalSystem ts = omc.getTechnicalSystem();
		assertEquals("Boiler", ts.getSystemID());
		assertEquals(1, ts.getInterfaceConfigurations().size());
		TechnicalInterfaceConfiguration tic = ts.getInterfaceConfigurations().get(0);
		assertEquals(2, tic.getTechnicalInterfaces().size());
		TechnicalInterface ti = tic.getTechnicalInterfaces().get(0);
		assertFalse(ti instanceof StorageInterface);
		assertEquals(EnergyCarrier.ELECTRICITY, ti.getEnergyCarrier());
		StorageInterface si = (StorageInterface) tic.getTechnicalInterfaces().get(1);
		assertEquals(EnergyCarrier.HEAT, si.getEnergyCarrier());
		assertEquals(Connectivity.OUTPUT, si.getConnectivity());
		assertEquals(10.0, si.getCapacity().getValue());
		assertEquals(EnergyUnitFactorPrefixSI.KILO_K_3, si.getCapacity().getSIPrefix());
		assertEquals(TimeUnit.HOUR_H, si.getCapacity().getTimeUnit());
		assertEquals(2, tic.getSystemStates().size());
		State stateA = tic.getSystemStates().get(0);
		assertEquals("A", stateA.getStateID());
		assertEquals("B", tic.getSystemStates().get(1).getStateID());
		assertTrue(tic.getSystemStates().get(1).getStateTransitions().isEmpty());
		assertEquals(1, stateA.getStateTransitions().size());
		StateTransition stateTransition = stateA.getStateTransitions().get(0);
		assertEquals("B", stateTransition.getNextStateID());
		assertEquals(3_600_000L, omc.getDurationInMilliseconds(stateTransition.getMinDuration()));
		assertEquals(7_200_000L, omc.getDurationInMilliseconds(stateTransition.getMaxDuration()));

		TechnicalSystem_StorageHandler tssh = new TechnicalSystem_StorageHandler();
		File file = tempDir.resolve("built.xml").toFile();
		omc.setCurrentFile(file);
		assertTrue(omc.saveTechnicalSystem(mainPanel));
		// The system in memory and the one read back from the saved file are compared as XML
		// strings, so any field lost when saving shows up as a difference.
		assertEquals(tssh.getTechnicalSystemAsXMLString(ts), tssh.getTechnicalSystemAsXMLString(tssh.loadModelFromFile(file)));
	}

	@Test
	public void removesTheSelectedState() throws Exception {
		File file = writeSystemFile();
		onEdt(() -> omc.loadTechnicalSystem(file, mainPanel));
		StatePanel statePanel = mainPanel.getStatePanel();
		// Loading a file selects the first configuration and its first state.
		assertEquals(0, mainPanel.getTechnicalSystemPanel().getJTableConfigurations().getSelectedRow());
		assertEquals(0, statePanel.getJTableStates().getSelectedRow());

		onEdt(() -> {
			// Row 1 is state B, which both remaining states point to.
			statePanel.getJTableStates().setRowSelectionInterval(1, 1);
			click(statePanel, "Remove State");
		});
		List<State> states = omc.getSelectionModel().getSelectedTechnicalInterfaceConfiguration().getSystemStates();
		assertEquals(2, states.size());
		assertEquals("A", states.get(0).getStateID());
		assertEquals("C", states.get(1).getStateID());
		// The selection moves to state A, the row above the removed one.
		assertSame(states.get(0), omc.getSelectionModel().getSelectedState());
		assertEquals(0, statePanel.getJTableStates().getSelectedRow());
		// The transitions to the removed state stay as they are.
		assertEquals("B", states.get(0).getStateTransitions().get(0).getNextStateID());
		assertEquals("B", states.get(1).getStateTransitions().get(0).getNextStateID());
		// Column 1 of the transitions table still shows B as the next state of A.
		assertEquals("B", statePanel.getJTableTransitions().getValueAt(0, 1));
	}

	@Test
	public void keepsTheCapacityIfItIsNotANumber() throws Exception {
		File file = writeSystemFile();
		onEdt(() -> {
			omc.loadTechnicalSystem(file, mainPanel);
			// Row 1 is I2, the storage interface, so its capacity is shown in the capacity panel.
			mainPanel.getTechnicalInterfacePanel().getJTableInterfaces().setRowSelectionInterval(1, 1);
		});
		TechnicalInterfacePanel interfacePanel = mainPanel.getTechnicalInterfacePanel();
		JTextField capacityField = find(interfacePanel.getEnergyAmountPanelCapacity(), JTextField.class, t -> true);
		onEdt(() -> capacityField.setText("-"));
		// The error message for a non-numeric capacity is modal, so the apply click is queued.
		SwingUtilities.invokeLater(() -> interfacePanel.getJButtonApplyStorage().doClick());
		// The OK text comes from the look and feel, so the message window is found by that text
		// rather than by a fixed string.
		String okText = UIManager.getString("OptionPane.okButtonText");
		Window message = waitForWindow(w -> find(w, AbstractButton.class, b -> okText.equals(b.getText())) != null);
		onEdt(() -> click(message, okText));

		StorageInterface si = (StorageInterface) omc.getSelectionModel().getSelectedTechnicalInterface();
		assertEquals("I2", si.getInterfaceID());
		// Neither the capacity nor the current load changed after the rejected input.
		assertEquals(10.0, si.getCapacity().getValue());
		assertEquals(2.0, si.getCurrentLoad().getValue());
		onEdt(() -> {
			capacityField.setText("20");
			interfacePanel.getJButtonApplyStorage().doClick();
		});
		// A valid entry updates the same StorageInterface object in place.
		assertEquals(20.0, si.getCapacity().getValue());
	}

}
