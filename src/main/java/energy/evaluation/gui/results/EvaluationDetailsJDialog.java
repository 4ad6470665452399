package energy.evaluation.gui.results;

import energy.OptionModelController;
import energy.optionModel.Schedule;
import energy.optionModel.gui.common.PositionAndSizeReminder;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * This DialogBox is usually used for scheduled evaluations. There are tabs with
 * different diagrams for e.g. the {@link CompositeTechnicalSystem}, as well as
 * a tab with a table showing all calculated {@link TechnicalSystemState} of the
 * {@link Schedule}.
 * 
 * It depends on the {@link EvaluationDetailsJPanel}, which generally shows the
 * results of one {@link Schedule} object
 * 
 */
public class EvaluationDetailsJDialog extends JDialog {

	private static final long serialVersionUID = -5425623636615099854L;

	private OptionModelController optionModelController;

	private Schedule schedule;

	private Dimension ownerSize;

	/**
	 * The panel with the tabs shown in the Dialog.
	 */
	private EvaluationDetailsJPanel evaluationDetailsJPanel;

	/**
	 * Constructor with a frame as parent. The {@link Schedule} should contain
	 * some results.
	 * 
	 * @param owner
	 * @param optionModelController
	 * @param schedule
	 */
	public EvaluationDetailsJDialog(Frame owner,
			OptionModelController optionModelController, Schedule schedule) {
		super(owner);

		this.optionModelController = optionModelController;
		this.schedule = schedule;
		// The owner must be non-null. Its size is read before initialize() runs because
		// initialize() sizes the dialog from it.
		this.ownerSize = owner.getSize();

		this.initialize();
	}

	/**
	 * Constructor with a dialog as parent. The {@link Schedule} should contain
	 * some results.
	 * 
	 * @param owner
	 * @param optionModelController
	 * @param schedule
	 */
	public EvaluationDetailsJDialog(Dialog owner,
			OptionModelController optionModelController, Schedule schedule) {
		super(owner);

		this.optionModelController = optionModelController;
		this.schedule = schedule;
		this.ownerSize = owner.getSize();

		this.initialize();
	}

	/**
	 * Sets the size for the dialog and registers a listener to remember easily
	 * the size in future openings of the dialog.
	 */
	private void initialize() {
		this.setTitle("Evaluation Details: "
				+ optionModelController.getTechnicalSystem().getSystemID());
		this.setResizable(true);
		// Each side is 95% of the owner, truncated by the int cast. For example, an owner of 1000
		// x 800 gives 950 x 760.
		this.setSize(((int) (ownerSize.getWidth() * 0.95)),
				((int) (ownerSize.getHeight() * 0.95)));

		// Passing null centres the dialog on the screen, not on the owner.
		this.setLocationRelativeTo(null);
		// Registered after the default size and location are set.
		this.addWindowListener(new PositionAndSizeReminder(this));

		this.registerEscapeKeyStroke();
		// The content pane is set before setVisible(true). The dialog is non-modal, so the
		// constructor shows it and returns at once.
		this.setContentPane(this.getEvaluationDetailsPanel());
		this.setVisible(true);
	}

	/**
	 * Closes the Dialog with the escape key.
	 */
	private void registerEscapeKeyStroke() {
		ActionListener listener = new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};

		// The last argument is true, so the action fires when Escape is released, not when it is
		// pressed.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
				true);
		// This binding works while the focus is anywhere inside the dialog, not only on the root
		// pane.
		this.getRootPane().registerKeyboardAction(listener, keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * Creates and returns the panel with the tabs.
	 * 
	 * @return
	 * @see EvaluationDetailsJPanel
	 */
	private EvaluationDetailsJPanel getEvaluationDetailsPanel() {
		if (evaluationDetailsJPanel == null) {
			evaluationDetailsJPanel = new EvaluationDetailsJPanel(
					this.optionModelController, this.schedule);
		}
		return evaluationDetailsJPanel;
	}
}
