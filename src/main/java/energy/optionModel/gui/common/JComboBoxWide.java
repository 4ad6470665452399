/*
 * Overrides only getSize, and the wider popup comes from the popup reading that size; all else is
 * plain JComboBox behaviour.
 */
package energy.optionModel.gui.common;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose popup list is at least as wide as its widest item, even when the combo box
 * itself is narrower, e.g. inside a table cell.
 */
public class JComboBoxWide<E> extends JComboBox<E> {

	private static final long serialVersionUID = 2370718442516353167L;

	/**
	 * Creates the combo box for the given model.
	 * @param model the model with the items
	 */
	public JComboBoxWide(ComboBoxModel<E> model) {
		super(model);
	}

	/**
	 * The popup takes its width from getSize(), so the width returned here is at least the
	 * preferred width, which fits the widest item. Layout and painting use getWidth() and
	 * keep the real width.
	 */
	@Override
	public Dimension getSize() {
		Dimension size = super.getSize();
		// For example, a box 80 pixels wide with a preferred width of 140 reports 140, while one
		// 200 wide keeps 200.
		size.width = Math.max(size.width, this.getPreferredSize().width);
		return size;
	}

}
