/*
 * Hosts one TechnicalSystemStatePanel, built from the given controller and state, inside the
 * dialog's scroll pane. Both constructors only pick the owner type and then run the same
 * initialize step. The panel therefore always exists once construction ends, and setEditable can
 * pass straight through to it.
 */
package energy.evaluation.gui;

import energy.OptionModelController;
import energy.optionModel.TechnicalSystemStateTime;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

/**
 * A dialog that shows a technical system state in a {@link TechnicalSystemStatePanel}.
 */
public class TechnicalSystemStateDialog extends JDialog {

	private static final long serialVersionUID = 2983170420915246523L;

	private TechnicalSystemStatePanel technicalSystemStatePanel;

	/**
	 * Constructor of the dialog with a dialog as owner.
	 * @param owner the owner of the dialog
	 * @param optionModelController the controller of the option model
	 * @param technicalSystemStateTime the state to show
	 */
	public TechnicalSystemStateDialog(Dialog owner, OptionModelController optionModelController, TechnicalSystemStateTime technicalSystemStateTime) {
		super(owner);
		this.initialize(optionModelController, technicalSystemStateTime);
	}

	/**
	 * Constructor of the dialog with a frame as owner.
	 * @param owner the owner of the dialog
	 * @param optionModelController the controller of the option model
	 * @param technicalSystemStateTime the state to show
	 */
	public TechnicalSystemStateDialog(Frame owner, OptionModelController optionModelController, TechnicalSystemStateTime technicalSystemStateTime) {
		super(owner);
		this.initialize(optionModelController, technicalSystemStateTime);
	}

	private void initialize(OptionModelController optionModelController, TechnicalSystemStateTime technicalSystemStateTime) {
		this.setTitle("Technical System State");
		// Closing releases the dialog's resources instead of just hiding it.
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		technicalSystemStatePanel = new TechnicalSystemStatePanel(optionModelController, technicalSystemStateTime);
		this.setContentPane(new JScrollPane(technicalSystemStatePanel));
		this.setSize(500, 650);
		// Centred on the owner; with a null owner Swing centres it on the screen.
		this.setLocationRelativeTo(this.getOwner());
	}

	/**
	 * Sets if the shown state can be edited.
	 * @param editable true, if the state can be edited
	 */
	public void setEditable(boolean editable) {
		// Only forwards the flag; the panel decides what becomes editable.
		technicalSystemStatePanel.setEditable(editable);
	}

}
