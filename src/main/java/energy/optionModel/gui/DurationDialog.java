/*
 * Modal dialog that shows a Duration as a whole-number value plus a TimeUnitComboBox and returns a
 * new Duration built from both. Callers fill it with setDuration, show it with setVisible(true),
 * which blocks because the dialog is modal, then check isCanceled before reading getDuration. The
 * canceled flag is set to true each time the dialog is shown. OK clears it only after the text has
 * parsed as a long.
 */
package energy.optionModel.gui;

import energy.OptionModelController;
import energy.optionModel.AbstractDuration;
import energy.optionModel.Duration;
import energy.optionModel.TimeUnit;
import energy.optionModel.gui.common.KeyAdapter4Numbers;
import energy.optionModel.gui.components.TimeUnitComboBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog to edit a constant duration as value and time unit. After setVisible(true)
 * returns, isCanceled() tells whether the user confirmed the duration with OK; closing the
 * window or Cancel count as cancel.
 */
public class DurationDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = -5290358412850925185L;

	/**
	 * True from each showing until OK passes the parse check. Closing the window never clears it.
	 */
	private boolean canceled;
	private boolean constantDurationOnly;

	private JTextField jTextFieldValue;
	private TimeUnitComboBox timeUnitComboBox;
	private JButton jButtonOK;
	private JButton jButtonCancel;

	/**
	 * Creates the dialog.
	 * @param owner the owner frame
	 * @param omc the controller of the option model the duration belongs to
	 */
	public DurationDialog(Frame owner, OptionModelController omc) {
		// The true argument makes the dialog modal, so setVisible(true) does not return until the
		// dialog is hidden.
		super(owner, "Duration", true);
		this.initialize();
	}

	private void initialize() {
		JPanel jPanelDuration = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelDuration.add(new JLabel("Duration:"));
		jPanelDuration.add(this.getJTextFieldValue());
		jPanelDuration.add(this.getTimeUnitComboBox());

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(this.getJButtonOK());
		jPanelButtons.add(this.getJButtonCancel());

		this.getContentPane().add(jPanelDuration, BorderLayout.CENTER);
		this.getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		this.pack();
		// Placed after pack, so the dialog's final size is used to center it on the owner.
		this.setLocationRelativeTo(this.getOwner());
	}

	private JTextField getJTextFieldValue() {
		if (jTextFieldValue == null) {
			jTextFieldValue = new JTextField(8);
			jTextFieldValue.addKeyListener(new KeyAdapter4Numbers(false));
		}
		return jTextFieldValue;
	}

	private TimeUnitComboBox getTimeUnitComboBox() {
		if (timeUnitComboBox == null) {
			timeUnitComboBox = new TimeUnitComboBox();
		}
		return timeUnitComboBox;
	}

	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton("OK");
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton("Cancel");
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * Shows the duration in the dialog.
	 * @param duration a Duration; null or another kind shows an empty value in seconds
	 */
	public void setDuration(AbstractDuration duration) {
		if (duration instanceof Duration) {
			Duration constantDuration = (Duration) duration;
			// The value is shown as a plain long in the duration's own unit, for example 90 for 90
			// seconds.
			this.getJTextFieldValue().setText(Long.toString(constantDuration.getValue()));
			// A missing unit means milliseconds.
			this.getTimeUnitComboBox().setTimeUnit(constantDuration.getUnit() == null ? TimeUnit.MILLISECOND_MS : constantDuration.getUnit());
		} else {
			this.getJTextFieldValue().setText("");
			// An empty field with seconds is the starting point for a duration not yet set.
			// getDuration turns an untouched empty field into 0.
			this.getTimeUnitComboBox().setTimeUnit(TimeUnit.SECOND_S);
		}
	}

	/**
	 * @return a new Duration with the value and time unit of the dialog; an empty value gives 0
	 */
	public AbstractDuration getDuration() {
		Duration duration = new Duration();
		String valueText = this.getJTextFieldValue().getText();
		// Long.parseLong throws NumberFormatException for text that is not a long, such as "-" or
		// a value beyond the long range. actionPerformed relies on that exception. Example: "90"
		// with SECOND_S gives value 90, unit SECOND_S.
		duration.setValue(valueText.isEmpty() ? 0 : Long.parseLong(valueText));
		duration.setUnit(this.getTimeUnitComboBox().getTimeUnit());
		return duration;
	}

	/**
	 * @return true if the dialog was last closed without OK
	 */
	public boolean isCanceled() {
		return this.canceled;
	}

	/**
	 * Sets whether only a constant duration may be edited. Duration is the only kind of duration,
	 * so the dialog always edits a constant duration.
	 * @param constantDurationOnly true to allow only a constant duration
	 */
	public void setConstantDurationOnly(boolean constantDurationOnly) {
		this.constantDurationOnly = constantDurationOnly;
	}

	/**
	 * Showing the dialog counts as canceled until OK is pressed.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Reset on every show, so an OK from an earlier showing does not count for this one.
			this.canceled = true;
		}
		super.setVisible(visible);
	}

	/**
	 * Closes the dialog on OK, if the value is a number, or on Cancel.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonOK()) {
			try {
				// Called only to test the text. The Duration it builds is discarded, and the
				// caller asks for it again after the dialog closes.
				this.getDuration();
			} catch (NumberFormatException nfe) {
				// E.g. a lone minus sign: the dialog stays open.
				this.getJTextFieldValue().requestFocusInWindow();
				return;
			}
			this.canceled = false;
		}
		// Reached for Cancel and for a valid OK. Hiding the modal dialog lets the caller's
		// setVisible(true) return.
		this.setVisible(false);
	}

}
