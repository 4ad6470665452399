/*
 * Paints a JLabel turned a quarter turn. BasicLabelUI lays out icon and text in a rectangle with
 * the component's width and height swapped, and the Graphics is rotated and shifted so that this
 * horizontal layout lands on the vertical component.
 */
package energy.optionModel.gui.common;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

/**
 * Label UI that paints the text and icon of a JLabel turned by 90 degrees, e.g. for the titles
 * of tabs placed on the left of a JTabbedPane.
 */
public class VerticalLabelUI extends BasicLabelUI {

	private boolean clockwise;

	/**
	 * Creates the UI.
	 * @param clockwise true for text reading from top to bottom, false for bottom to top
	 */
	public VerticalLabelUI(boolean clockwise) {
		super();
		this.clockwise = clockwise;
	}

	/**
	 * Returns the preferred size of the horizontal label with width and height swapped. The
	 * minimum and maximum size of BasicLabelUI derive from it and are swapped as well.
	 */
	@Override
	public Dimension getPreferredSize(JComponent c) {
		Dimension size = super.getPreferredSize(c);
		return new Dimension(size.height, size.width);
	}

	/**
	 * Paints the label turned by 90 degrees.
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
		JLabel label = (JLabel) c;
		String text = label.getText();
		Icon icon = label.isEnabled() ? label.getIcon() : label.getDisabledIcon();
		if (icon == null && text == null) return;

		// The view rectangle is laid out as if the label were horizontal.
		FontMetrics fontMetrics = label.getFontMetrics(label.getFont());
		Insets insets = c.getInsets();
		Rectangle viewR = new Rectangle();
		// Insets map to the turned axes: clockwise, the label's left and top edges are the
		// component's top and right; counter-clockwise, they are its bottom and left.
		viewR.x = this.clockwise ? insets.top : insets.bottom;
		viewR.y = this.clockwise ? insets.right : insets.left;
		viewR.width = c.getHeight() - insets.top - insets.bottom;
		viewR.height = c.getWidth() - insets.left - insets.right;
		Rectangle iconR = new Rectangle();
		Rectangle textR = new Rectangle();
		String clippedText = this.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);

		Graphics2D g2 = (Graphics2D) g.create();
		if (this.clockwise) {
			g2.rotate(Math.PI / 2);
			// For a component 20 wide, label point (x, y) ends at device (20 - y, x), so the label
			// starts at the top-right corner and its text runs downwards; without the shift it
			// would fall left of the component.
			g2.translate(0, -c.getWidth());
		} else {
			g2.rotate(-Math.PI / 2);
			// Label point (x, y) ends at device (y, height - x), so the label starts at the
			// bottom-left corner and its text runs upwards.
			g2.translate(-c.getHeight(), 0);
		}
		if (icon != null) {
			icon.paintIcon(c, g2, iconR.x, iconR.y);
		}
		if (text != null) {
			int textX = textR.x;
			// Text is drawn on its baseline, one font ascent below the top of the text rectangle.
			int textY = textR.y + fontMetrics.getAscent();
			if (label.isEnabled()) {
				this.paintEnabledText(label, g2, clippedText, textX, textY);
			} else {
				this.paintDisabledText(label, g2, clippedText, textX, textY);
			}
		}
		g2.dispose();
	}

}
