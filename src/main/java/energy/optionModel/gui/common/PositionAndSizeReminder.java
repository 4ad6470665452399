/*
 * Keeps one static map from window class to bounds. The constructor reads it and both close
 * callbacks write it, so all windows of one class share one entry and the last one closed wins.
 */
package energy.optionModel.gui.common;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

/**
 * Window listener that remembers the position and size of a window when it is closed and gives
 * them to the next window of the same class, so that a dialog opens again where it was left.
 */
public class PositionAndSizeReminder extends WindowAdapter {

	private static HashMap<Class<?>, Rectangle> boundsByWindowClass = new HashMap<>();

	/**
	 * Restores the bounds remembered for the class of the window, if any. The listener still has
	 * to be added to the window with addWindowListener.
	 * @param window the window whose position and size are remembered
	 */
	public PositionAndSizeReminder(Window window) {
		super();
		Rectangle bounds = boundsByWindowClass.get(window.getClass());
		if (bounds != null) {
			// A later pack, setSize or setBounds on the window replaces these bounds.
			window.setBounds(bounds);
		}
	}

	/**
	 * Remembers the bounds of the window that is being closed.
	 */
	@Override
	public void windowClosing(WindowEvent we) {
		// Both callbacks store the bounds, so an entry exists whether the window is closed from
		// its frame or disposed in code.
		boundsByWindowClass.put(we.getWindow().getClass(), we.getWindow().getBounds());
	}

	/**
	 * Remembers the bounds of the window that was disposed.
	 */
	@Override
	public void windowClosed(WindowEvent we) {
		boundsByWindowClass.put(we.getWindow().getClass(), we.getWindow().getBounds());
	}

}
