/*
 * Filters typed characters in keyTyped, judging each one against the text that will remain once
 * the current selection is replaced.
 */
package energy.optionModel.gui.common;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Key listener for text components that consumes every typed character that cannot be part of
 * a number: digits, a leading minus and, for floating point numbers, one decimal point are let
 * through, a comma is turned into a point. Control keys like backspace and delete pass.
 */
public class KeyAdapter4Numbers extends KeyAdapter {

	private boolean isFloatingPoint;

	/**
	 * Creates the listener.
	 * @param isFloatingPoint true to allow one decimal point, false for integers only
	 */
	public KeyAdapter4Numbers(boolean isFloatingPoint) {
		super();
		this.isFloatingPoint = isFloatingPoint;
	}

	/**
	 * Consumes the typed character if it cannot be part of the number.
	 */
	@Override
	public void keyTyped(KeyEvent ke) {
		char keyChar = ke.getKeyChar();
		if (Character.isDigit(keyChar) || Character.isISOControl(keyChar)) return;

		// The text that stays beside the typed character, as a selection is replaced by it.
		JTextComponent textComponent = (JTextComponent) ke.getComponent();
		int selectionStart = textComponent.getSelectionStart();
		String text = new StringBuilder(textComponent.getText()).delete(selectionStart, textComponent.getSelectionEnd()).toString();

		// A minus passes only at the start and only if the remaining text does not already begin
		// with one. With "-5" fully selected, the remaining text is empty, so typing '-' is
		// allowed.
		if (keyChar == '-' && selectionStart == 0 && text.startsWith("-") == false) return;
		// Looking only for a point is enough because every typed comma becomes one; text pasted or
		// set in code does not pass through keyTyped.
		if (this.isFloatingPoint && (keyChar == '.' || keyChar == ',') && text.contains(".") == false) {
			ke.setKeyChar('.');
			return;
		}
		ke.consume();
	}

}
