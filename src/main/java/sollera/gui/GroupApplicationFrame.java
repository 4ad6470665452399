package sollera.gui;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class generates the JFrame for running a Group of 
 * Technical Systems as a stand alone.
 */
public class GroupApplicationFrame extends JFrame {
	
	/** The serialVersionUID */
	private static final long serialVersionUID = 2L;

	/** The name of the look and feel (Nimbus) */
	private String lookAndFeel = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

	/** The developed GUI */
	private JPanel mainPanel;
	
/**
 * Instantiates a new group application frame.
 */
public GroupApplicationFrame() {
		initialize();
	}

	/**
	 * Starts the group program: creates the frame.
	 *
	 * @param args the arguments of the command line (not used)
	 */
	public static void main(String[] args) {
		new GroupApplicationFrame();
	}
	
/**
 * The method to start the application.
 */
public void initialize() {
		setTitle("Group of Technical Systems");
		// Installed before the content pane is built so new components use it;
		// updateComponentTreeUI refreshes what the frame already holds.
		setLookAndFeel();
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		// The GroupMainPanel built here switches this frame to DO_NOTHING_ON_CLOSE, so closing
		// runs its close check instead of exiting at once.
		setContentPane(getMainPanel());
		setToScreenSize();
		setLocationRelativeTo(null);
		// Maximize
		this.setExtendedState(this.getExtendedState() | JFrame.MAXIMIZED_BOTH);
		setVisible(true);
	}

	/**
	 * Sets the look and feel.
	 */
private void setLookAndFeel() {
    try {
        UIManager.setLookAndFeel(lookAndFeel);
        SwingUtilities.updateComponentTreeUI(this);
        
    } catch (Exception e) {
        // The default look and feel stays in place and startup continues.
        System.err.println("Cannot install " + lookAndFeel + " on this platform:"+ e.getMessage());
    }
}

	/**
	 * Gets the main panel and load the data.
	 *
	 * @return the main panel
	 */
	private JPanel getMainPanel() {
		if (mainPanel==null) {
			mainPanel = new GroupMainPanel(this);
		}
		return mainPanel;
	}

	/**
	 * Sets the window size.
	 */
	private void setToScreenSize(){
	    double scale = 0.95;
	    Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();

	    // Each side is 95% of the screen, e.g. 1920 x 1080 gives 1824 x 1026.
	    int screenWidth  = (int) (screenDimension.getWidth()  * scale);
	    int screenHeight = (int) (screenDimension.getHeight() * scale);

	    setSize(screenWidth, screenHeight);
	}

}
