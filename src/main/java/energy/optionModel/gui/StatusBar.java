/*
 * Shows the absolute path of the group's current file in one label and updates it whenever the
 * group controller reports GroupFileChanged. Other notifications leave it unchanged.
 */
package energy.optionModel.gui;

import sollera.GroupController;
import sollera.GroupNotification;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The status bar of a stand-alone window: one line showing the current file.
 */
@SuppressWarnings("deprecation")
public class StatusBar extends JPanel implements Observer {

	private static final long serialVersionUID = 4563216018436183427L;

	private JLabel jLabelFile;

	/**
	 * Creates the status bar of a group window.
	 * @param groupController the group controller whose file is shown
	 */
	public StatusBar(GroupController groupController) {
		// Registration before the label is added still works, because getJLabelFile creates the
		// label on demand.
		groupController.addObserver(this);
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		this.add(this.getJLabelFile(), BorderLayout.CENTER);
	}

	/**
	 * @return The label of the current file.
	 */
	private JLabel getJLabelFile() {
		if (jLabelFile == null) {
			// A single space keeps the label one line high before a file is known. update shows it
			// again when the file is null.
			jLabelFile = new JLabel(" ");
		}
		return jLabelFile;
	}

	/**
	 * Shows the file of the group when it changes.
	 */
	@Override
	public void update(Observable observable, Object notification) {
		if (notification instanceof GroupNotification && ((GroupNotification) notification).getReason() == GroupNotification.Reason.GroupFileChanged) {
			File file = (File) ((GroupNotification) notification).getNotificationObject();
			this.getJLabelFile().setText(file == null ? " " : file.getAbsolutePath());
		}
	}

}
