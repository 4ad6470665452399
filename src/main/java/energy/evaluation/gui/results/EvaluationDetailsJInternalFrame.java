package energy.evaluation.gui.results;

import energy.OptionModelController;
import energy.optionModel.Schedule;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * 
 * Its the same as the {@link EvaluationDetailsJDialog} but it behaves like an
 * internal frame.
 * 
 * @see EvaluationDetailsJDialog
 * @see EvaluationDetailsJPanel
 * 
 */
public class EvaluationDetailsJInternalFrame extends JInternalFrame {

	private static final long serialVersionUID = -5425623636615099854L;

	private OptionModelController optionModelController;

	private Schedule schedule;

	/**
	 * The panel with the tabs shown in the Dialog.
	 */
	private EvaluationDetailsJPanel evaluationDetailsJPanel;

	/**
	 * Gets the {@link OptionModelController} and the {@link Schedule} to
	 * display.
	 * 
	 * @param optionModelController
	 * @param schedule
	 */
	public EvaluationDetailsJInternalFrame(
			OptionModelController optionModelController, Schedule schedule) {
		// Arguments are no title (set later), resizable, closable and maximizable. This
		// constructor makes the frame non-iconifiable.
		super(null, true, true, true);

		this.optionModelController = optionModelController;
		this.schedule = schedule;
		this.initialize();
	}

	/**
	 * Sets the title, removes the drop down menu from the title bar and
	 * registers the escape key stroke to close the internal frame. The size is
	 * set to 16:9 with sizeFactor = 50.
	 */
	private void initialize() {
		this.setTitle("Evaluation Details: "
				+ optionModelController.getTechnicalSystem().getSystemID());

		// This assumes the look and feel installs a BasicInternalFrameUI that has a north pane.
		// Whatever component sits at index 0 of that title pane is removed.
		this.removeInternalFrameDropDownMenu();
		this.registerEscapeKeyStroke();
		this.setResizable(true);

		this.setContentPane(this.getEvaluationDetailsPanel());

		double sizeFactor = 50;
		// 16 * 50 = 800 wide and 9 * 50 = 450 high, a 16:9 frame. The size does not depend on the
		// desktop.
		this.setSize(((int) (16.0 * sizeFactor)), ((int) (9.0 * sizeFactor)));
		this.setVisible(true);
	}

	/**
	 * Closes the internal frame with the escape key.
	 */
	private void registerEscapeKeyStroke() {
		ActionListener listener = new ActionListener() {
			public final void actionPerformed(final ActionEvent e) {
				setVisible(false);
				dispose();
			}
		};

		// The action fires on the release of Escape, because the last argument is true.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
				true);
		// Bound on this internal frame's own root pane, so Escape closes only the frame that holds
		// the focus.
		this.getRootPane().registerKeyboardAction(listener, keyStroke,
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * For the design the menu bar with the Dropdown menu is removed.
	 */
	private void removeInternalFrameDropDownMenu() {
		BasicInternalFrameUI ui = (BasicInternalFrameUI) this.getUI();
		Container north = ui.getNorthPane();
		north.remove(0);
		north.validate();
		north.repaint();
	}

	/**
	 * Returns the panel with the tabs.
	 * 
	 * @return
	 */
	private EvaluationDetailsJPanel getEvaluationDetailsPanel() {
		if (this.evaluationDetailsJPanel == null) {
			this.evaluationDetailsJPanel = new EvaluationDetailsJPanel(
					this.optionModelController, this.schedule);
		}
		return evaluationDetailsJPanel;
	}

	/**
	 * Returns the {@link JTabbedPane} which is used to display the tabs. The
	 * method is used by {@link EvaluationDetailsJDesktop} to switch the active
	 * tab for all opened {@link EvaluationDetailsJInternalFrame}.
	 * 
	 * @return
	 * @see EvaluationDetailsJDesktop
	 */
	public JTabbedPane getJTabbedPaneResults() {
		// The panel is created once and cached, so repeated calls return the same tabbed pane.
		// Switching tabs from outside therefore affects this frame.
		return this.getEvaluationDetailsPanel().getJTabbedPaneResults();
	}
}
