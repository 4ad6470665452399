package energy.optionModel.gui.sysVariables;

import energy.OptionModelController;
import energy.optionModel.SystemVariableDefinition;
import energy.optionModel.gui.common.PositionAndSizeReminder;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * Modal dialog that hosts a SystemVariablePanel for viewing and editing the system variable
 * definitions of a technical system. The constructors store the controller and definitions first,
 * and initialize then builds the panel from them. Closing through the window frame first ends any
 * cell edit and only hides the dialog when the panel reports no content errors. The Escape key
 * hides and disposes the dialog without that check. Reading and replacing the definitions is
 * delegated to the panel.
 */
public class SystemVariableDialog extends JDialog {

	private static final long serialVersionUID = 3258788927594030033L;
	
	private OptionModelController optionModelController;
	private List<SystemVariableDefinition> systemVariableDefinitions;
	
	private SystemVariablePanel sysVarPanel;
	
	/**
	 * Creates the dialog without owner and controller.
	 */
	@Deprecated
	public SystemVariableDialog() {
		// This constructor leaves controller and definitions null, so the panel is created with
		// null arguments and no PositionAndSizeReminder is added.
		super();
		this.initialize();
	}
	
	/**
	 * Creates the dialog without predefined system variables.
	 */
	public SystemVariableDialog(Frame owner, OptionModelController optionModelController) {
		this(owner, optionModelController, null);
	}
	
	/**
	 * Creates the dialog for the specified system variables.
	 */
	public SystemVariableDialog(Frame owner, OptionModelController optionModelController, List<SystemVariableDefinition> systemVariables) {
		super(owner);
		// Both fields must be set before initialize(), because initialize creates the panel lazily
		// from these two fields.
		this.optionModelController = optionModelController;
		this.systemVariableDefinitions = systemVariables;
		this.initialize();
		
		// --- Additionally, add a size and position listener ---------
		this.addWindowListener(new PositionAndSizeReminder(this));
		
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setTitle("I/O - Definitions of the Technical System");
		this.setModal(true);
		// APPLICATION_MODAL blocks input to all other windows of the application while the dialog
		// is shown, not just the owner.
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// The frame's close button does nothing by itself; the listener below decides whether the
		// dialog may be hidden.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setSize(new Dimension(1200, 600));
		// A null argument centers the dialog on the screen instead of on the owner.
		this.setLocationRelativeTo(null);
		
		// ------------------------------------------------------------------			
		// --- Register the escape key stroke ("escape" for close window) ---
		this.registerEscapeKeyStroke(); 
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				// Ending the edit first commits any value still in a cell editor, so the error
				// check below sees it.
				getSystemVariablePanel().stopCellEditing();
				
				// If errors exist, the dialog simply stays open; it is only hidden, not disposed,
				// on this path.
				if (getSystemVariablePanel().hasContentErrors()==false) {
					setVisible(false);
				}
				
			}
		});
		
		// ----------------------------------------------
		// --- Initialize the local GUI components ------
		// ----------------------------------------------
		getContentPane().setLayout(new BorderLayout(0, 0));
		getContentPane().add(getSystemVariablePanel(), BorderLayout.CENTER);
		
	}
	/**
	 * Registers the escape key stroke for the close operation.
	 */
	private void registerEscapeKeyStroke() {
		// --- Create the ActionListener --------------------------------
		ActionListener listener = new ActionListener() {
			@Override
			public final void actionPerformed(ActionEvent e) {
				// Unlike the window-closing path, this does not stop cell editing or check for
				// content errors; it also disposes the dialog.
				setVisible(false);
				dispose();
			}
		};
		// --- Create the corresponding KeyStroke ----------------------- 
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		// --- Register the escape key stroke ---------------------------
		getRootPane().registerKeyboardAction(listener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

	}
	
	/**
	 * Returns the SystemVariablePanel, creating it on first access.
	 * @return the SystemVariablePanel
	 */
	private SystemVariablePanel getSystemVariablePanel() {
		// The panel is built once, on first access, with the current field values; changes to the
		// fields afterwards do not reach it.
		if (sysVarPanel == null) {
			sysVarPanel = new SystemVariablePanel(this.optionModelController, this.systemVariableDefinitions);
		}
		return sysVarPanel;
	}
	
	public void setSystemVariableDefinitions(List<SystemVariableDefinition> newSystemVariableDefinitions) {
		// Only the panel gets the new list; the dialog's own systemVariableDefinitions field keeps
		// the list from construction.
		this.getSystemVariablePanel().setSystemVariableDefinitions(newSystemVariableDefinitions);
	}
	public List<SystemVariableDefinition> getSystemVariableDefinitions() {
		return this.getSystemVariablePanel().getSystemVariableDefinitions();
	}
	
}
