/*
 * Starts the schedule program for each test and drives its window from the test thread. Clicks
 * that may open modal dialogs are queued, and the test polls for windows and conditions. The
 * static helpers find components by type and predicate, wait for windows, and answer option panes
 * and file choosers; SystemVariableDialogTest uses them too. Schedule files are written directly
 * and opened through the toolbar. The tests then check the table text, the details and state
 * dialogs, and the prompts on saving and closing.
 */
package energy.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import energy.evaluation.gui.TechnicalSystemStatePanel;
import energy.evaluation.gui.results.EvaluationDetailsJDialog;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.TimeUnit;
import energy.schedule.gui.ScheduleApplicationFrame;
import energy.schedule.gui.ScheduleMainPanel;
import energy.schedule.persistence.ScheduleList_StorageHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Uses the schedule program through its window, as a user would.
 */
public class ScheduleProgramTest {

	@TempDir
	Path tempDir;

	private ScheduleApplicationFrame frame;
	private ScheduleMainPanel mainPanel;

	@BeforeEach
	public void startProgram() {
		// Starts the program through its entry point. The frame is then taken from the
		// ApplicationSchedule instance, and its content pane is the main panel.
		ApplicationSchedule.main(new String[0]);
		frame = ApplicationSchedule.getInstance().getScheduleApplicationFrame();
		mainPanel = (ScheduleMainPanel) frame.getContentPane();
	}

	@AfterEach
	public void closeProgram() throws Exception {
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		// After all windows are disposed, clears the frame held by the instance before the next
		// test starts the program again.
		ApplicationSchedule.getInstance().setScheduleApplicationFrame(null);
	}

	public static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Searches depth first and adds each match before the matches inside it, so the outermost
		// component of a type comes first; an empty container yields an empty list.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) found.add(type.cast(component));
			if (component instanceof Container) found.addAll(findAll((Container) component, type));
		}
		return found;
	}

	public static <T extends Component> T find(Container container, Class<T> type, Predicate<T> predicate) {
		// Returns null when nothing matches, which the waiting helpers treat as "not there yet".
		return findAll(container, type).stream().filter(predicate).findFirst().orElse(null);
	}

	/**
	 * Only showing windows count; after 500 rounds of 20 ms, about 10 seconds, the wait fails with
	 * an AssertionError.
	 */
	public static Window waitForWindow(Predicate<Window> predicate) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && predicate.test(window)) return window;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("The window did not open");
	}

	public static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		// Checks the condition once more, so a timeout fails the test.
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Clicks the button with the given text in the option pane that is open.
	 */
	public static void answerOptionPane(String buttonTextKey) throws Exception {
		String buttonText = UIManager.getString(buttonTextKey);
		// Waits for any showing window with a button of that text, then clicks it on the event
		// dispatch thread and waits for the click to finish.
		Window dialog = waitForWindow(w -> find(w, AbstractButton.class, b -> buttonText.equals(b.getText())) != null);
		onEdt(() -> find(dialog, AbstractButton.class, b -> buttonText.equals(b.getText())).doClick());
	}

	/**
	 * Chooses the file in the file chooser that is open.
	 */
	public static void chooseFile(File file) throws Exception {
		Window dialog = waitForWindow(w -> find(w, JFileChooser.class, c -> true) != null);
		JFileChooser fileChooser = find(dialog, JFileChooser.class, c -> true);
		onEdt(() -> {
			for (FileFilter fileFilter : fileChooser.getChoosableFileFilters()) {
				// Selects the filter whose first extension matches the file's suffix, so "new.som"
				// is saved with the som filter. The cast requires every filter to be a
				// FileNameExtensionFilter.
				if (file.getName().endsWith("." + ((FileNameExtensionFilter) fileFilter).getExtensions()[0])) {
					fileChooser.setFileFilter(fileFilter);
				}
			}
			fileChooser.setSelectedFile(file);
			// approveSelection acts like the chooser's approve button and closes the chooser with
			// the selected file.
			fileChooser.approveSelection();
		});
	}

	private void clickToolBarButton(String toolTipText) {
		AbstractButton button = find(mainPanel, AbstractButton.class, b -> toolTipText.equals(b.getToolTipText()));
		// Toolbar buttons are matched by tool tip; the click is queued because it may open a modal
		// dialog.
		SwingUtilities.invokeLater(button::doClick);
	}

	public static void doubleClickRow(JTable table, int row) throws Exception {
		onEdt(() -> {
			table.setRowSelectionInterval(row, row);
			java.awt.Rectangle cell = table.getCellRect(row, 0, true);
			// A MOUSE_CLICKED event with click count 2, two pixels inside the row's first cell, is
			// dispatched as a double click. The row is selected first, so listeners see it as
			// selected.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 2, cell.y + 2, 2, false));
		});
	}

	private JTable getScheduleTable() {
		return mainPanel.getScheduleListTable().getJTableSchedules();
	}

	private static String getCellText(JTable table, int row, int column) {
		// Asks the column's renderer for its component, so the text is what the table shows rather
		// than the raw value.
		return ((JLabel) table.getCellRenderer(row, column).getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column)).getText();
	}

	private File writeScheduleFile(String fileName) {
		ScheduleList scheduleList = new ScheduleList();
		for (String strategy : new String[] { "a.StrategyA", "b.StrategyB" }) {
			Schedule schedule = ScheduleControllerTest.createSchedule(strategy, 3);
			EnergyAmount losses = new EnergyAmount();
			// 0.5 with a kilo prefix per hour, which the table shows as "0.5 kWh".
			losses.setValue(0.5);
			losses.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
			losses.setTimeUnit(TimeUnit.HOUR_H);
			schedule.getTechnicalSystemStateEvaluation().setEnergyLosses(losses);
			scheduleList.getSchedules().add(schedule);
		}
		File file = tempDir.resolve(fileName).toFile();
		assertTrue(new ScheduleList_StorageHandler().saveScheduleAsFile(file, scheduleList));
		return file;
	}

	private void openFile(File file) throws Exception {
		clickToolBarButton("Open File");
		chooseFile(file);
		// Opening counts as done once the controller holds the file and both schedules are in the
		// table.
		waitUntil(() -> file.equals(mainPanel.getScheduleController().getCurrentFile()) && getScheduleTable().getRowCount() == 2);
	}

	@Test
	public void opensTheWindowWithAnEmptyList() {
		assertEquals("Schedules", frame.getTitle());
		assertTrue(frame.isShowing());
		assertEquals(0, getScheduleTable().getRowCount());
		// Checks the column count, which the expected row in the next test depends on.
		assertEquals(7, getScheduleTable().getColumnCount());
	}

	@Test
	public void showsTheSchedulesOfXmlAndSomFiles() throws Exception {
		for (String fileName : new String[] { "schedules.xml", "schedules.som" }) {
			File file = writeScheduleFile(fileName);
			openFile(file);
			JTable table = getScheduleTable();
			// Row 1 is b.StrategyB. Its final state S2 has resulting costs 2, shown as "2.00 -".
			// The time column is null here and is checked separately below.
			String[] expected = { "StrategyB", "0", "0.0 s", "S2", null, "0.5 kWh", "2.00 -" };
			for (int column = 0; column < expected.length; column++) {
				if (expected[column] != null) assertEquals(expected[column], getCellText(table, 1, column), fileName);
			}
			// S2's global time is 3000 ms after the epoch, formatted in the default time zone;
			// only the start of the cell text is compared.
			assertTrue(getCellText(table, 1, 4).startsWith(new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(3000L)));
			assertEquals("StrategyA", getCellText(table, 0, 0));
		}
	}

	@Test
	public void showsTheDetailsOfAScheduleAndOfAState() throws Exception {
		openFile(writeScheduleFile("schedules.xml"));
		doubleClickRow(getScheduleTable(), 1);
		Window detailsDialog = waitForWindow(w -> w instanceof EvaluationDetailsJDialog);
		assertEquals(4, findAll(detailsDialog, ChartPanel.class).size());
		// Each chain has three states, so the state table is the one with three rows.
		JTable stateTable = find(detailsDialog, JTable.class, t -> t.getRowCount() == 3);
		assertNotNull(stateTable);

		doubleClickRow(stateTable, 1);
		Window stateDialog = waitForWindow(w -> find(w, TechnicalSystemStatePanel.class, p -> true) != null);
		TechnicalSystemStatePanel statePanel = find(stateDialog, TechnicalSystemStatePanel.class, p -> true);
		Schedule schedule = mainPanel.getScheduleController().getScheduleList().getSchedules().get(1);
		// Row 1 of the state table is S1, the final state's parent, and the panel must hold that
		// very object.
		assertSame(schedule.getTechnicalSystemStateEvaluation().getParent(), statePanel.getTechnicalSystemState());
		@SuppressWarnings("rawtypes")
		JComboBox stateComboBox = find(stateDialog, JComboBox.class, c -> "S1".equals(c.getSelectedItem()));
		// The state is only viewed here, so its combo box is disabled.
		assertFalse(stateComboBox.isEnabled());

		// Viewing is no change: closing the dialogs and the window asks nothing.
		onEdt(() -> {
			stateDialog.dispose();
			detailsDialog.dispose();
		});
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// The window becomes undisplayable only if no prompt held up the closing.
		waitUntil(() -> !frame.isDisplayable());
	}

	@Test
	public void createsSavesAndAsksBeforeOverwritingAndClosing() throws Exception {
		ScheduleController scheduleController = mainPanel.getScheduleController();
		openFile(writeScheduleFile("schedules.xml"));
		clickToolBarButton("New Schedule List");
		// New empties the table and leaves no current file; the schedule added directly afterwards
		// makes the list changed.
		waitUntil(() -> getScheduleTable().getRowCount() == 0 && scheduleController.getCurrentFile() == null);
		scheduleController.getScheduleList().getSchedules().add(ScheduleControllerTest.createSchedule("c.StrategyC", 2));

		// Closing with unsaved changes asks; Cancel keeps the window open.
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		answerOptionPane("OptionPane.cancelButtonText");
		// After Cancel closes the prompt, the test waits until no other window is showing before
		// checking the frame.
		waitUntil(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w != frame && w.isShowing()));
		assertTrue(frame.isShowing());

		// Save As on an existing file asks before it overwrites; No keeps the file.
		File existing = tempDir.resolve("schedules.xml").toFile();
		long length = existing.length();
		clickToolBarButton("Save File As");
		chooseFile(existing);
		answerOptionPane("OptionPane.noButtonText");
		// Gives the event queue time to finish whatever follows No before the file length is
		// compared.
		Thread.sleep(200);
		assertEquals(length, existing.length());
		// The declined overwrite leaves the controller without a current file.
		assertEquals(null, scheduleController.getCurrentFile());

		File newFile = tempDir.resolve("new.som").toFile();
		clickToolBarButton("Save File As");
		chooseFile(newFile);
		waitUntil(() -> newFile.exists() && !scheduleController.hasScheduleListChanged());
		// Reloading the file shows it holds the one schedule added after New.
		assertEquals(1, new ScheduleList_StorageHandler().loadScheduleListFromFile(newFile).getSchedules().size());

		// Save writes to the current file without asking.
		scheduleController.getScheduleList().getSchedules().add(ScheduleControllerTest.createSchedule("d.StrategyD", 2));
		clickToolBarButton("Save File");
		// Save writes to the current file set by Save As, with no chooser and no prompt.
		waitUntil(() -> !scheduleController.hasScheduleListChanged());
		assertEquals(2, new ScheduleList_StorageHandler().loadScheduleListFromFile(newFile).getSchedules().size());

		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// Nothing is unsaved now, so closing ends the window without a prompt.
		waitUntil(() -> !frame.isDisplayable());
	}

}
