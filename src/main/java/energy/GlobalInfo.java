/*
 * Bundles shared helpers for the applications' user interface and numbers. Static methods load
 * icons from the classpath, pick cycling chart colours, stripe table rows, round, interpolate and
 * draw random integers. Instance methods find owner windows for dialogs, remember the last
 * selected directory and show a popup to switch to the schedule program. The static helpers share
 * one Random and fixed colour tables. The only per-instance state is the last selected directory,
 * so callers that want to share it must share one GlobalInfo, as OptionModelController does
 * through its lazily created instance.
 */
package energy;

import energy.calculations.AbstractOptionModelCalculation;
import energy.classSelection.ClassSelectionDialog;
import energy.schedule.ApplicationSchedule;
import energy.schedule.gui.ScheduleApplicationFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.io.File;
import java.net.URL;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The common global data object of the applications: icons, chart colours, table colours,
 * number helpers, owner windows of dialogs and the last selected directory.
 */
public class GlobalInfo {

	/**
	 * The renderers that the charts can draw their series with.
	 */
	public static enum ChartRenderer {
		Area_Renderer,
		Line_Renderer,
		Line_and_Shape_Renderer,
		Step_Renderer,
		Step_Area_Renderer
	}

	/**
	 * The applications that can be in use.
	 */
	public static enum ApplicationInUse {
		ScheduleList,
		TechnicalSystemGroup
	}

	/**
	 * Classpath-absolute folder; getImageIcon appends the file name directly, so the path must end
	 * with a slash.
	 */
	private static final String PATH_IMAGES = "/energy/icons/";

	/**
	 * Ten colours cycled by getChartColor, so series 10 gets the same colour as series 0.
	 */
	private static final Color[] CHART_COLORS = new Color[] { new Color(0, 0, 255), new Color(255, 0, 0),
			new Color(0, 160, 0), new Color(255, 140, 0), new Color(128, 0, 128), new Color(0, 160, 160),
			new Color(160, 100, 0), new Color(255, 0, 255), new Color(100, 100, 100), new Color(0, 0, 0) };

	/**
	 * Light grey used for the odd rows in setTableCellColors to stripe tables.
	 */
	private static final Color TABLE_ROW_COLOR_ALTERNATE = new Color(242, 242, 242);

	/**
	 * One generator shared by every caller of getRandomInteger; it is static and never reseeded
	 * here.
	 */
	private static Random random = new Random();

	/**
	 * Null until a caller sets it; each GlobalInfo keeps its own value.
	 */
	private File lastSelectedDirectory;

	/**
	 * Returns the icon with the given file name from the icon resources.
	 * 
	 * @param fileName the file name of the image, e.g. "MBnew.png"
	 * @return the icon or null, if no such image exists
	 */
	public static ImageIcon getImageIcon(String fileName) {
		// The leading slash makes getResource resolve from the classpath root, and a missing
		// resource gives null, which is passed on instead of building an icon.
		URL imageURL = GlobalInfo.class.getResource(PATH_IMAGES + fileName);
		if (imageURL == null) {
			return null;
		}
		return new ImageIcon(imageURL);
	}

	/**
	 * Returns the colour for the chart series with the given index.
	 * 
	 * @param index the index of the series, any non-negative number
	 * @return the colour
	 */
	public static Color getChartColor(int index) {
		// Example: index 12 with ten colours gives 2, the green. The index must be non-negative:
		// Java's remainder keeps the sign, so -1 stays -1 and fails the array access.
		return CHART_COLORS[index % CHART_COLORS.length];
	}

	/**
	 * Sets the background and foreground colours of a table cell component.
	 * 
	 * @param table the table
	 * @param component the cell component, may be null
	 * @param isSelected true, if the cell is selected
	 * @param hasFocus true, if the cell has the focus
	 * @param row the row of the cell
	 */
	public static void setTableCellColors(JTable table, JComponent component, boolean isSelected, boolean hasFocus, int row) {
		// Renderers may pass whatever component they got; null is simply ignored.
		if (component == null) {
			return;
		}
		// Selection colours take precedence over the row striping.
		if (isSelected) {
			component.setBackground(table.getSelectionBackground());
			component.setForeground(table.getSelectionForeground());
		} else {
			// Even rows (0, 2, ...) keep the table's background and odd rows get the grey, giving
			// alternating stripes.
			component.setBackground(row % 2 == 0 ? table.getBackground() : TABLE_ROW_COLOR_ALTERNATE);
			component.setForeground(table.getForeground());
		}
	}

	/**
	 * Rounds a value to the given number of decimals.
	 * 
	 * @param value the value
	 * @param decimals the number of decimals
	 * @return the rounded value
	 */
	public static double round(double value, int decimals) {
		// Example: round(3.14159, 2): factor 100, 314.159 rounds to 314, and dividing back gives
		// 3.14. A negative decimals such as -2 rounds 1234 to 1200.
		double factor = Math.pow(10, decimals);
		return Math.round(value * factor) / factor;
	}

	/**
	 * Interpolates linearly between the points (x1, y1) and (x2, y2) at x.
	 * 
	 * @return the value at x
	 */
	public static double interpolateLinear(double x1, double y1, double x2, double y2, double x) {
		// Equal x values would divide by zero below, so the first y is returned for a vertical
		// segment.
		if (x2 == x1) {
			return y1;
		}
		// Example: points (0, 0) and (10, 100) at x = 5 give 0 + 100 * 5 / 10 = 50. An x outside
		// the segment extrapolates along the same line.
		return y1 + (y2 - y1) * (x - x1) / (x2 - x1);
	}

	/**
	 * Interpolates linearly between the values v1 at time t1 and v2 at time t2 at the time t.
	 * 
	 * @return the value at the time t
	 */
	public static double interpolateLinearOverTime(long t1, double v1, long t2, double v2, long t) {
		// The long times widen to double, so values beyond 2^53 lose precision.
		return interpolateLinear(t1, v1, t2, v2, t);
	}

	/**
	 * Returns a random integer between min and max, both included.
	 * 
	 * @return the random integer
	 */
	public static int getRandomInteger(int min, int max) {
		// nextInt(bound) draws 0 to bound - 1, so the bound max - min + 1 makes max inclusive;
		// e.g. (3, 5) draws 0..2 and returns 3..5. A max below min gives a bound of 0 or less,
		// which nextInt rejects with an exception.
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Returns the frame that contains the given component.
	 * 
	 * @param component the component, may be null
	 * @return the frame or null
	 */
	public Frame getOwnerFrameForComponent(Component component) {
		if (component == null) {
			return null;
		}
		// getAncestorOfClass looks only at the parents, so a frame passed in itself has to be
		// caught here first.
		if (component instanceof Frame) {
			return (Frame) component;
		}
		return (Frame) SwingUtilities.getAncestorOfClass(Frame.class, component);
	}

	/**
	 * Returns the frame that contains the given container.
	 * 
	 * @param container the container, may be null
	 * @return the frame or null
	 */
	public Frame getOwnerFrameForContainer(Container container) {
		// A Container is a Component, so this only delegates.
		return getOwnerFrameForComponent(container);
	}

	/**
	 * Returns the dialog that contains the given component.
	 * 
	 * @param component the component
	 * @return the dialog or null, if the component is not inside a dialog
	 */
	public Dialog getOwnerDialogForComponent(Component component) {
		// As for frames, the component itself is checked before its ancestors.
		if (component instanceof Dialog) {
			return (Dialog) component;
		}
		return (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, component);
	}

	/**
	 * Returns a new modal dialog to choose a calculation class, i.e. a class extending
	 * AbstractOptionModelCalculation.
	 * 
	 * @param owner the owner frame of the dialog
	 * @return the class selection dialog
	 */
	public ClassSelectionDialog getClassSelectionDialogForEvaluationCalculation(Frame owner) {
		// A new dialog is built on every call and is given AbstractOptionModelCalculation as the
		// class to select for.
		return new ClassSelectionDialog(owner, AbstractOptionModelCalculation.class);
	}

	public File getLastSelectedDirectory() {
		return lastSelectedDirectory;
	}
	public void setLastSelectedDirectory(File lastSelectedDirectory) {
		this.lastSelectedDirectory = lastSelectedDirectory;
	}

	/**
	 * Shows below the button a popup menu listing the other program: "Schedules" from the group
	 * program. Choosing it opens the window of the schedule program, a new one if the last was closed.
	 * 
	 * @param invoker the button that opens the menu
	 * @param applicationInUse the program in use
	 * @param parentComponent the panel of the program in use
	 */
	public void showJPopupMenuApplicationSwitch(JButton invoker, ApplicationInUse applicationInUse, Component parentComponent) {
		// A fresh menu is built on each call, so items never pile up between clicks.
		JPopupMenu jPopupMenu = new JPopupMenu();
		// The schedule entry is the only item; with the schedule program in use the menu is shown
		// empty.
		if (applicationInUse != ApplicationInUse.ScheduleList) {
			JMenuItem jMenuItemSchedules = new JMenuItem("Schedules");
			jMenuItemSchedules.addActionListener(ae -> {
				ScheduleApplicationFrame frame = ApplicationSchedule.getInstance().getScheduleApplicationFrame();
				// A frame that is no longer displayable has its stored reference cleared before it
				// is fetched again; then the frame is brought to the front.
				if (frame.isDisplayable() == false) {
					ApplicationSchedule.getInstance().setScheduleApplicationFrame(null);
					frame = ApplicationSchedule.getInstance().getScheduleApplicationFrame();
				}
				frame.toFront();
			});
			jPopupMenu.add(jMenuItemSchedules);
		}
		// A y offset equal to the button height puts the menu's top-left corner at the button's
		// lower-left edge.
		jPopupMenu.show(invoker, 0, invoker.getHeight());
	}

}
