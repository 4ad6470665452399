package energy.schedule.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Frame that Schedule-UI is displayed in.
 */
public class ScheduleApplicationFrame extends JFrame {
	private static final long serialVersionUID = -1009884830940660952L;
	private String lookAndFeel = "javax.swing.plaf.nimbus.NimbusLookAndFeel";
	private JPanel mainPanel;

	/**
	 * Constructs a new instance and initializes the contents.
	 */
	public ScheduleApplicationFrame() {
		super();
		initialize();
	}

	/**
	 * Sets title and look&feel.
	 */
	public void initialize() {
		setTitle("Schedules");
		// Nimbus must be installed before the content pane is built below, so the new panel's
		// components pick it up; the tree update also refreshes the frame itself.
		setLookAndFeel();
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setContentPane(getMainPanel());
		setSize(800, 600);
		// Replaces the 800x600 size with half the screen size.
		setToScreenSize();
		// Centering runs after the final size is set, because the position is computed from the
		// current size.
		setLocationRelativeTo(null);
		setVisible(true);
	}

	/**
	 * Sets the look and feel of the frame. Nimbus is used by default. If it is not available on the
	 * platform, the default look and feel of the platform is used instead.
	 */
	private void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(lookAndFeel);
			SwingUtilities.updateComponentTreeUI(this);
		} catch (Exception e) {
			// If Nimbus is not available, use default platform LaF
			System.err.println("Cannot install " + lookAndFeel + " on this platform:" + e.getMessage());
		}
	}

	/**
	 * Initializes and returns the main panel.
	 * @return The main panel.
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			mainPanel = new ScheduleMainPanel(this);
		}
		return mainPanel;
	}

	/**
	 * Sets the size of this frame to a fraction of the screen size.
	 */
	private void setToScreenSize() {
		double scale = 0.5;
		// Example: a 1920x1080 screen gives a 960x540 frame.
		Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
		int screenWidth = (int) (screenDimension.getWidth() * scale);
		int screenHeight = (int) (screenDimension.getHeight() * scale);
		setSize(screenWidth, screenHeight);
	}
}
