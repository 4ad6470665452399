/*
 * Arranges the result frames of a group and of its members, as built by SubResultOpenTreeAction,
 * on a desktop pane. Each frame is offset diagonally from the one before it, and this desktop is
 * registered as change listener on each frame's result tabs. The toolbar is given this desktop.
 * Synchronising calls setSelectedIndex on every frame, which fires change events back into
 * stateChanged, so the isSynchronisingTabs flag cuts off those nested calls.
 */
package energy.evaluation.gui.results;

import energy.optionModel.Schedule;

import sollera.GroupController;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the result of a group and the results of its members that belong to it: one
 * {@link EvaluationDetailsJInternalFrame} each on a desktop, the group's frame first, with the
 * {@link EvaluationDetailsJDesktopToolBar} above. While the tabs are synchronised, selecting a
 * tab in one frame selects the same tab in all others.
 */
public class EvaluationDetailsJDesktop extends JPanel implements ChangeListener {

	private static final long serialVersionUID = 4163380528815632741L;

	/**
	 * The offset of each frame to the one before it.
	 */
	private static final int FRAME_OFFSET = 30;

	private EvaluationDetailsJDesktopToolBar evaluationDetailsJDesktopToolBar;
	private JDesktopPane jDesktopPane;
	/**
	 * Keeps the order given by SubResultOpenTreeAction; a frame's index sets its position on the
	 * desktop.
	 */
	private Vector<EvaluationDetailsJInternalFrame> evaluationDetailsFrames;

	private boolean synchroniseTabView = true;
	/**
	 * True only while stateChanged is passing a selection on, so the change events it causes
	 * itself are ignored.
	 */
	private boolean isSynchronisingTabs;

	/**
	 * Creates the desktop with the frames of the group result and its sub results.
	 * @param groupController the controller of the group
	 * @param schedule the result of the group
	 */
	public EvaluationDetailsJDesktop(GroupController groupController, Schedule schedule) {
		super(new BorderLayout());
		this.add(this.getEvaluationDetailsJDesktopToolBar(), BorderLayout.NORTH);
		this.add(this.getJDesktopPane(), BorderLayout.CENTER);
		// Frames are added in list order, so frames later in the list lie on top of earlier ones.
		this.evaluationDetailsFrames = new SubResultOpenTreeAction(groupController, schedule).getEvaluationDetailDialogVector();
		for (int i = 0; i < this.evaluationDetailsFrames.size(); i++) {
			EvaluationDetailsJInternalFrame frame = this.evaluationDetailsFrames.get(i);
			frame.setLocation(i * FRAME_OFFSET, i * FRAME_OFFSET);
			frame.getJTabbedPaneResults().addChangeListener(this);
			this.getJDesktopPane().add(frame);
		}
	}

	private EvaluationDetailsJDesktopToolBar getEvaluationDetailsJDesktopToolBar() {
		if (evaluationDetailsJDesktopToolBar == null) {
			evaluationDetailsJDesktopToolBar = new EvaluationDetailsJDesktopToolBar(this);
		}
		return evaluationDetailsJDesktopToolBar;
	}

	private JDesktopPane getJDesktopPane() {
		if (jDesktopPane == null) {
			jDesktopPane = new JDesktopPane();
		}
		return jDesktopPane;
	}

	/**
	 * Switches the synchronisation of the tabs of all frames on or off.
	 * @param synchroniseTabView true, if a tab selected in one frame is selected in all others
	 */
	public void setSynchroniseTabView(boolean synchroniseTabView) {
		this.synchroniseTabView = synchroniseTabView;
	}

	/**
	 * Selects the tab selected in one frame in all other frames, while the tabs are synchronised.
	 */
	@Override
	public void stateChanged(ChangeEvent ce) {
		// Returns right away when synchronisation is off or when the event was caused by this loop
		// itself.
		if (synchroniseTabView == false || isSynchronisingTabs) return;
		isSynchronisingTabs = true;
		int selectedIndex = ((JTabbedPane) ce.getSource()).getSelectedIndex();
		for (EvaluationDetailsJInternalFrame frame : this.evaluationDetailsFrames) {
			// The source frame is included too; setting the index it already has fires no further
			// event. Every frame must have at least as many tabs as the selected index needs.
			frame.getJTabbedPaneResults().setSelectedIndex(selectedIndex);
		}
		// Cleared again so that the next selection made by the user is passed on.
		isSynchronisingTabs = false;
	}

}
