/*
 * Drives the system variable dialog from the test thread while the Swing work runs on the event
 * dispatch thread, the way the editor uses the dialog. openDialog shows the dialog in a queued
 * task. After the dialog closes, that task writes the definitions back into the controller's
 * technical system and counts down the shared writtenBack latch. closeWithOK waits on that latch,
 * so each test must open the dialog through openDialog before closing it. Clicks that may open
 * modal windows are queued, so the test thread stays free to find and answer those windows with
 * the finder helpers of ScheduleProgramTest.
 */
package energy.optionModel.gui.sysVariables;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static energy.schedule.ScheduleProgramTest.find;
import static energy.schedule.ScheduleProgramTest.waitForWindow;

import energy.OptionModelController;
import energy.classSelection.ClassSelectionDialog;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.SystemVariableDefinitionBoolean;
import energy.optionModel.SystemVariableDefinitionDouble;
import energy.optionModel.SystemVariableDefinitionInteger;
import energy.optionModel.SystemVariableDefinitionStaticModel;
import energy.optionModel.gui.sysVariables.SystemVariablePanel.SystemVariableType;
import energy.samples.staticModel.MyStaticModelDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Defines I/O variables in the system variable dialog as a user would, the way the editor opens it.
 */
public class SystemVariableDialogTest {

	/**
	 * Fully qualified name of the sample static model. The class chooser is set to this value, and
	 * stored definitions are compared against it.
	 */
	private static final String MY_STATIC_MODEL = "energy.samples.staticModel.MyStaticModel";

	@TempDir
	Path tempDir;

	/**
	 * Each openDialog call replaces this latch, and its queued task releases it only after the
	 * definitions were written back; closeWithOK waits for that.
	 */
	private CountDownLatch writtenBack;

	@AfterEach
	public void closeWindows() throws Exception {
		// Disposes every window, shown or not, on the event dispatch thread, so no dialog left by
		// a failed test stays open for the next one.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	private static void waitUntilClosed(Window window) throws InterruptedException {
		// Polls every 20 ms for at most 500 rounds, so a window gets about 10 seconds to close
		// before the assertion fails.
		for (int i = 0; i < 500 && window.isShowing(); i++) {
			Thread.sleep(20);
		}
		assertTrue(window.isShowing() == false);
	}

	private static void clickLater(Container container, String buttonText) {
		AbstractButton button = find(container, AbstractButton.class, b -> buttonText.equals(b.getText()));
		// The click is queued rather than waited for, because a button that opens a modal dialog
		// would block invokeAndWait until that dialog closed.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static void answerOptionPane(String buttonTextKey) throws Exception {
		// The key is looked up in the look and feel defaults, so the text matches the option
		// pane's localized button label.
		String buttonText = UIManager.getString(buttonTextKey);
		// Any showing window that holds a JOptionPane counts; the method then clicks the button
		// and waits up to about 10 seconds for the pane to close.
		Window optionPane = waitForWindow(w -> find(w, JOptionPane.class, p -> true) != null);
		clickLater(optionPane, buttonText);
		waitUntilClosed(optionPane);
	}

	/**
	 * Opens the dialog on the system's variables and writes the result back after it closed, as the editor does.
	 */
	private SystemVariableDialog openDialog(OptionModelController omc) throws Exception {
		writtenBack = new CountDownLatch(1);
		// Queued rather than waited for: the task keeps running while the dialog is showing, and
		// invokeAndWait would block the test thread until the dialog closed.
		SwingUtilities.invokeLater(() -> {
			SystemVariableDialog dialog = new SystemVariableDialog(null, omc, omc.getTechnicalSystem().getSystemVariables());
			dialog.setVisible(true);
			// Runs once setVisible has returned. Replacing the list's content, rather than the
			// list itself, keeps the system's own list object, which the tests read afterwards.
			List<SystemVariableDefinition> systemVariables = omc.getTechnicalSystem().getSystemVariables();
			systemVariables.clear();
			systemVariables.addAll(dialog.getSystemVariableDefinitions());
			writtenBack.countDown();
		});
		// The dialog appears only after the queued task ran, so the test thread polls the open
		// windows for it.
		return (SystemVariableDialog) waitForWindow(w -> w instanceof SystemVariableDialog);
	}

	/**
	 * Closes the dialog with OK and waits until the result was written back.
	 */
	private void closeWithOK(SystemVariableDialog dialog) throws Exception {
		clickLater(dialog, "OK");
		// Fails the test if the write-back has not finished within 10 seconds of the OK click.
		assertTrue(writtenBack.await(10, TimeUnit.SECONDS));
	}

	/**
	 * Starts editing the cell and returns the editor component.
	 */
	private static Component edit(JTable table, int row, int column) throws Exception {
		// editCellAt must run on the event dispatch thread; the editor component it installs is
		// read back afterwards, and callers cast it to that column's editor type.
		SwingUtilities.invokeAndWait(() -> table.editCellAt(row, column));
		return table.getEditorComponent();
	}

	private static void typeText(JTable table, int row, int column, String text) throws Exception {
		JTextField textField = (JTextField) edit(table, row, column);
		SwingUtilities.invokeAndWait(() -> {
			textField.setText(text);
			// Firing the field's action commits the text to the table model and ends the edit, as
			// pressing Enter would.
			textField.postActionEvent();
		});
	}

	private static void chooseType(JTable table, int row, SystemVariableType type) throws Exception {
		// Column 5 holds the type editor, a combo box of SystemVariableType values; selecting an
		// item is all the test does there.
		JComboBox<?> comboBox = (JComboBox<?>) edit(table, row, 5);
		SwingUtilities.invokeAndWait(() -> comboBox.setSelectedItem(type));
	}

	private static SystemVariableDefinitionStaticModel createStaticVariable(OptionModelController omc, String staticModelClass) {
		SystemVariableDefinitionStaticModel svdStatic = new SystemVariableDefinitionStaticModel();
		svdStatic.setVariableID("Model");
		svdStatic.setStaticModelClass(staticModelClass);
		// The variable is added before the dialog opens, so it appears as row 0 of the table.
		omc.getTechnicalSystem().getSystemVariables().add(svdStatic);
		return svdStatic;
	}

	@Test
	public void definesVariablesAndKeepsTheDialogOpenOnADuplicateID() throws Exception {
		OptionModelController omc = new OptionModelController();
		SystemVariableDialog dialog = openDialog(omc);
		JTable table = find(dialog, JTable.class, t -> true);
		// Checks the column count, which the column indices used below depend on.
		assertEquals(14, table.getColumnCount());
		for (int i = 0; i < 4; i++) {
			// Each Add click finishes before the next, giving four rows. Row 0 is never changed
			// and is read back as a Boolean definition.
			SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, b -> "Add".equals(b.getText())).doClick());
		}
		chooseType(table, 1, SystemVariableType.Integer);
		chooseType(table, 2, SystemVariableType.Double);
		chooseType(table, 3, SystemVariableType.Static);
		typeText(table, 1, 1, "kW");
		// Column 4 is a check box that turns on the control range; its bounds go into columns 10
		// and 11 and are read back as minimum -5 and maximum 10.
		JCheckBox controlRange = (JCheckBox) edit(table, 1, 4);
		SwingUtilities.invokeAndWait(controlRange::doClick);
		typeText(table, 1, 10, "-5");
		typeText(table, 1, 11, "10");

		// The "Model" button chooses the static model class.
		SwingUtilities.invokeLater(((AbstractButton) edit(table, 3, 6))::doClick);
		// The class chooser is modal, which is why the click above was queued; the chooser is
		// awaited here.
		Window classDialog = waitForWindow(w -> w instanceof ClassSelectionDialog);
		@SuppressWarnings("unchecked")
		JList<String> classList = find(classDialog, JList.class, l -> true);
		SwingUtilities.invokeAndWait(() -> classList.setSelectedValue(MY_STATIC_MODEL, false));
		clickLater(classDialog, "OK");
		waitUntilClosed(classDialog);

		// A duplicate ID keeps the dialog open with a message.
		typeText(table, 2, 0, "Variable1");
		clickLater(dialog, "OK");
		// The duplicate message is answered with OK; afterwards the dialog must still be showing
		// so the ID can be corrected.
		answerOptionPane("OptionPane.okButtonText");
		assertTrue(dialog.isShowing());
		typeText(table, 2, 0, "Variable3");
		closeWithOK(dialog);
		List<SystemVariableDefinition> systemVariables = omc.getTechnicalSystem().getSystemVariables();
		// Rows map to list entries in table order, and the types chosen in column 5 decide the
		// definition classes read back here.
		assertEquals(4, systemVariables.size());
		assertTrue(systemVariables.get(0) instanceof SystemVariableDefinitionBoolean);
		SystemVariableDefinitionInteger svdInteger = (SystemVariableDefinitionInteger) systemVariables.get(1);
		assertEquals("Variable2", svdInteger.getVariableID());
		assertEquals("kW", svdInteger.getUnit());
		assertEquals(-5, svdInteger.getControlRange().getMinimum());
		assertEquals(10, svdInteger.getControlRange().getMaximum());
		assertEquals("Variable3", ((SystemVariableDefinitionDouble) systemVariables.get(2)).getVariableID());
		assertEquals(MY_STATIC_MODEL, ((SystemVariableDefinitionStaticModel) systemVariables.get(3)).getStaticModelClass());
	}

	@Test
	public void editsAStaticModelValueThatSurvivesSavingAndLoading() throws Exception {
		OptionModelController omc = new OptionModelController();
		createStaticVariable(omc, MY_STATIC_MODEL);
		SystemVariableDialog dialog = openDialog(omc);
		JTable table = find(dialog, JTable.class, t -> true);
		// Column 9 holds the button that opens the static model's own editor, here a
		// MyStaticModelDialog.
		SwingUtilities.invokeLater(((AbstractButton) edit(table, 0, 9))::doClick);
		Window modelDialog = waitForWindow(w -> w instanceof MyStaticModelDialog);
		SwingUtilities.invokeAndWait(() -> find(modelDialog, JTextField.class, t -> true).setText("42 kW"));
		clickLater(modelDialog, "OK");
		waitUntilClosed(modelDialog);
		// The edited value reaches the controller's system only through the write-back that
		// follows OK.
		closeWithOK(dialog);

		File file = tempDir.resolve("system.xml").toFile();
		omc.setCurrentFile(file);
		assertTrue(omc.saveTechnicalSystem(null));
		OptionModelController omcReader = new OptionModelController();
		omcReader.loadTechnicalSystem(file, null);

		// The loaded system's dialog shows the value; Cancel leaves the stored data.
		String storedData = ((SystemVariableDefinitionStaticModel) omcReader.getTechnicalSystem().getSystemVariables().get(0)).getStaticDataModel();
		dialog = openDialog(omcReader);
		table = find(dialog, JTable.class, t -> true);
		SwingUtilities.invokeLater(((AbstractButton) edit(table, 0, 9))::doClick);
		Window loadedModelDialog = waitForWindow(w -> w instanceof MyStaticModelDialog);
		// The reloaded dialog shows "42 kW", so the value survived saving and loading.
		assertEquals("42 kW", find(loadedModelDialog, JTextField.class, t -> true).getText());
		SwingUtilities.invokeAndWait(() -> find(loadedModelDialog, JTextField.class, t -> true).setText("0"));
		clickLater(loadedModelDialog, "Cancel");
		waitUntilClosed(loadedModelDialog);
		// Column 0 holds the definition object itself, whose stored data the cancelled edit must
		// leave as loaded.
		assertEquals(storedData, ((SystemVariableDefinitionStaticModel) table.getValueAt(0, 0)).getStaticDataModel());
	}

	@Test
	public void choosingAClassRejectsOtherClassesAndCancelKeepsTheOldOne() throws Exception {
		OptionModelController omc = new OptionModelController();
		// The class name is only shown as text in the chooser's field; it does not have to exist.
		SystemVariableDefinitionStaticModel svdStatic = createStaticVariable(omc, "a.FormerModel");
		SystemVariableDialog dialog = openDialog(omc);
		JTable table = find(dialog, JTable.class, t -> true);
		SwingUtilities.invokeLater(((AbstractButton) edit(table, 0, 6))::doClick);
		Window classDialog = waitForWindow(w -> w instanceof ClassSelectionDialog);
		JTextField className = find(classDialog, JTextField.class, t -> true);
		assertEquals("a.FormerModel", className.getText());

		// A typed class that does not extend AbstractStaticModel is refused with a message.
		SwingUtilities.invokeAndWait(() -> className.setText("java.lang.String"));
		clickLater(classDialog, "OK");
		answerOptionPane("OptionPane.okButtonText");
		// After the refusal message the chooser stays open, so Cancel can still be chosen.
		assertTrue(classDialog.isShowing());
		clickLater(classDialog, "Cancel");
		waitUntilClosed(classDialog);
		// Cancel leaves the definition's class untouched, even after the refused attempt.
		assertEquals("a.FormerModel", svdStatic.getStaticModelClass());
	}

	@Test
	public void staticDataModelsTakeOnlyClassesOfTheirPackageJavaLangAndJavaUtil() {
		// The one-element array lets the anonymous model keep its data where the test can set and
		// read it directly.
		Serializable[] data = new Serializable[1];
		AbstractStaticModel staticModel = new AbstractStaticModel(null) {
			public Serializable getStaticDataModel() {
				return data[0];
			}
			public void setStaticDataModel(Serializable staticDataModel) {
				data[0] = staticDataModel;
			}
			public AbstractStaticModelDialog getNewModelDialog(Frame parent) {
				return null;
			}
		};
		data[0] = new ArrayList<String>(List.of("42 kW"));
		// An ArrayList of String uses only java.util and java.lang classes, so it decodes back to
		// an equal list.
		String encoded = staticModel.getBase64EncodedStaticDataModel();
		data[0] = null;
		staticModel.setBase64EncodedStaticDataModel(encoded);
		assertEquals(List.of("42 kW"), data[0]);

		// java.io.File is outside those packages, so decoding leaves the data null instead of
		// restoring the file.
		data[0] = new File("foreign");
		encoded = staticModel.getBase64EncodedStaticDataModel();
		data[0] = null;
		staticModel.setBase64EncodedStaticDataModel(encoded);
		assertNull(data[0]);
	}

}
