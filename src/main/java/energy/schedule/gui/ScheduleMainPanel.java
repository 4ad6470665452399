/*
 * Combines a tool bar, a schedule table and a file label into the editing panel of one schedule
 * list, driven by a ScheduleController. Button presses go straight to the controller. The panel
 * observes the controller: on a new or loaded list it points the table at that list, on a file
 * change it shows the path, and on a selection notification it selects the schedule. Table
 * selections flow the other way into the controller's selection model, so both sides stay in step.
 */
package energy.schedule.gui;

import energy.GlobalInfo;
import energy.SelectionNotification;
import energy.optionModel.Schedule;
import energy.schedule.ScheduleController;
import energy.schedule.ScheduleNotification;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The main panel of the Schedule module: a tool bar to create, open and save schedule lists,
 * the table of the schedules and the current file.
 */
@SuppressWarnings("deprecation")
public class ScheduleMainPanel extends JPanel implements Observer, ActionListener {

	private static final long serialVersionUID = -4518313284530766052L;

	private ScheduleController scheduleController;
	private JFrame parentJFrame;

	private JToolBar jToolBar;
	private JButton jButtonNew;
	private JButton jButtonOpenFile;
	private JButton jButtonSaveFile;
	private JButton jButtonSaveAsFile;
	private ScheduleListTable scheduleListTable;
	private JLabel jLabelFile;

	/**
	 * Constructor for the stand-alone use in a frame, with an own ScheduleController.
	 * The frame is only closed if the controller says it is closable.
	 * 
	 * @param parentJFrame the frame of the panel
	 */
	public ScheduleMainPanel(JFrame parentJFrame) {
		super();
		this.parentJFrame = parentJFrame;
		// The frame must not close by itself; closing goes through closeScheduleGUI, which may
		// keep the frame open when the user cancels saving.
		parentJFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		parentJFrame.addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent we) {
				closeScheduleGUI();
			}
		});
		// The controller is still null here, so initialize creates one through
		// getScheduleController.
		initialize();
	}

	/**
	 * Constructor for a given ScheduleController.
	 * @param scheduleController the controller of the schedule list
	 */
	public ScheduleMainPanel(ScheduleController scheduleController) {
		super();
		this.scheduleController = scheduleController;
		initialize();
	}

	private void initialize() {
		// The panel registers as observer before building its parts, and this call also creates
		// the controller if none was given.
		this.getScheduleController().addObserver(this);
		this.setPreferredSize(new Dimension(800, 600));
		this.setLayout(new BorderLayout());
		this.add(this.getJToolBar(), BorderLayout.NORTH);
		this.add(this.getScheduleListTable(), BorderLayout.CENTER);
		this.add(this.getJLabelFile(), BorderLayout.SOUTH);
	}

	/**
	 * @return The controller of this panel, created if none was given.
	 */
	public ScheduleController getScheduleController() {
		if (scheduleController == null) {
			scheduleController = new ScheduleController();
		}
		return scheduleController;
	}

	/**
	 * Enables the integration into another GUI: the Save button is removed.
	 */
	public void setAgentGuiIntegrated() {
		// Only Save is removed and Save As stays available; validate and repaint make the tool bar
		// lay out again without the button.
		this.getJToolBar().remove(this.getJButtonSaveFile());
		this.getJToolBar().validate();
		this.getJToolBar().repaint();
	}

	/**
	 * Disposes the frame, if the controller says that the schedule list is closable.
	 * @return true, if it was closable
	 */
	public boolean closeScheduleGUI() {
		// The controller decides, possibly after asking whether to save; a panel without a frame
		// just reports the result.
		if (this.getScheduleController().isClosable(this)) {
			if (parentJFrame != null) {
				parentJFrame.dispose();
			}
			return true;
		}
		return false;
	}

	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(this.getJButtonNew());
			jToolBar.add(this.getJButtonOpenFile());
			jToolBar.add(this.getJButtonSaveFile());
			jToolBar.add(this.getJButtonSaveAsFile());
		}
		return jToolBar;
	}
	private JButton createJButton(String toolTipText, String iconName) {
		JButton jButton = new JButton(GlobalInfo.getImageIcon(iconName));
		jButton.setToolTipText(toolTipText);
		jButton.addActionListener(this);
		return jButton;
	}
	private JButton getJButtonNew() {
		if (jButtonNew == null) {
			jButtonNew = createJButton("New Schedule List", "MBnew.png");
		}
		return jButtonNew;
	}
	private JButton getJButtonOpenFile() {
		if (jButtonOpenFile == null) {
			jButtonOpenFile = createJButton("Open File", "MBopen.png");
		}
		return jButtonOpenFile;
	}
	private JButton getJButtonSaveFile() {
		if (jButtonSaveFile == null) {
			jButtonSaveFile = createJButton("Save File", "MBsave.png");
		}
		return jButtonSaveFile;
	}
	private JButton getJButtonSaveAsFile() {
		if (jButtonSaveAsFile == null) {
			jButtonSaveAsFile = createJButton("Save File As", "MBsaveAs.png");
		}
		return jButtonSaveAsFile;
	}

	/**
	 * @return The table of the schedules.
	 */
	public ScheduleListTable getScheduleListTable() {
		if (scheduleListTable == null) {
			scheduleListTable = new ScheduleListTable(this.getScheduleController().getOptionModelController());
			// The table shows the controller's list from the start, not the evaluation results it
			// would show without a list.
			scheduleListTable.setScheduleList(this.getScheduleController().getScheduleList());
			scheduleListTable.getJTableSchedules().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent lse) {
					Schedule schedule = scheduleListTable.getSelectedSchedule();
					// Only settled selections of a schedule that differs from the selection
					// model's one are passed on. If the selection comes back as a
					// SelectionNotification, setSelectedSchedule finds the row already selected
					// and does nothing, so the exchange ends.
					if (lse.getValueIsAdjusting() == false && schedule != null && schedule != getScheduleController().getSelectionModel().getSelectedSchedule()) {
						getScheduleController().getSelectionModel().setSelectedSchedule(schedule);
					}
				}
			});
		}
		return scheduleListTable;
	}

	private JLabel getJLabelFile() {
		if (jLabelFile == null) {
			jLabelFile = new JLabel(" ");
		}
		return jLabelFile;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonNew()) {
			// The panel does not change the table itself; the controller's new-list notification
			// does that in update.
			this.getScheduleController().resetScheduleListModel();
		} else if (ae.getSource() == this.getJButtonOpenFile()) {
			this.getScheduleController().loadScheduleList(this);
		} else if (ae.getSource() == this.getJButtonSaveFile()) {
			this.getScheduleController().saveScheduleList(this);
		} else if (ae.getSource() == this.getJButtonSaveAsFile()) {
			this.getScheduleController().saveScheduleListAs(this);
		}
	}

	@Override
	public void update(Observable observable, Object notification) {
		if (notification instanceof ScheduleNotification) {
			ScheduleNotification scheduleNotification = (ScheduleNotification) notification;
			switch (scheduleNotification.getReason()) {
			case ScheduleListNew:
			case ScheduleListLoaded:
				// The table is pointed at the controller's current list, because a new or loaded
				// list replaces the object it showed.
				this.getScheduleListTable().setScheduleList(this.getScheduleController().getScheduleList());
				break;
			case ScheduleListFileChanged:
				File file = (File) scheduleNotification.getNotificationObject();
				// A single space instead of an empty text keeps the label's height when no file is
				// set.
				this.getJLabelFile().setText(file == null ? " " : file.getAbsolutePath());
				break;
			default:
				break;
			}
		} else if (notification instanceof SelectionNotification) {
			Object selectedObject = ((SelectionNotification) notification).getSelectedObject();
			if (selectedObject instanceof Schedule) {
				// A schedule that is not in the shown list clears the table's selection.
				this.getScheduleListTable().setSelectedSchedule((Schedule) selectedObject);
			}
		}
	}

}
