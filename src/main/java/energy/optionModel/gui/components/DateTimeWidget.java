/*
 * Wraps a single JSpinner with a date model. The spinner's change events are re-sent to listeners
 * kept in the component's listenerList, except while setDate runs, when isSettingDate suppresses
 * them.
 */
package energy.optionModel.gui.components;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel to edit a date and a time of day in a spinner. Changes by the user are passed to the
 * ChangeListeners with this widget as source; setDate does not notify them.
 */
public class DateTimeWidget extends JPanel {

	private static final long serialVersionUID = -2361427355848432874L;

	private JSpinner jSpinnerDateTime;
	/**
	 * True only inside setDate, so the spinner event caused by setting the value is not passed on.
	 */
	private boolean isSettingDate;

	/**
	 * Creates the widget showing the current date and time.
	 */
	public DateTimeWidget() {
		super();
		this.setLayout(new BorderLayout());
		this.add(this.getJSpinnerDateTime(), BorderLayout.CENTER);
	}

	private JSpinner getJSpinnerDateTime() {
		if (jSpinnerDateTime == null) {
			// The no-argument model starts at the current date and time and has no lower or upper
			// bound.
			jSpinnerDateTime = new JSpinner(new SpinnerDateModel());
			// The editor shows and parses a two-digit day and month, a four-digit year and 24-hour
			// time down to seconds.
			jSpinnerDateTime.setEditor(new JSpinner.DateEditor(jSpinnerDateTime, "dd.MM.yyyy HH:mm:ss"));
			jSpinnerDateTime.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent ce) {
					if (isSettingDate == false) {
						fireStateChanged();
					}
				}
			});
		}
		return jSpinnerDateTime;
	}

	/**
	 * Notifies the ChangeListeners with this widget as source.
	 */
	private void fireStateChanged() {
		ChangeEvent changeEvent = new ChangeEvent(this);
		// Each listener gets the same event, whose source is the widget rather than the spinner,
		// in the order getListeners returns them.
		for (ChangeListener changeListener : this.listenerList.getListeners(ChangeListener.class)) {
			changeListener.stateChanged(changeEvent);
		}
	}

	/**
	 * Adds a listener that is notified when the user changes the date.
	 * @param changeListener the listener
	 */
	public void addChangeListener(ChangeListener changeListener) {
		this.listenerList.add(ChangeListener.class, changeListener);
	}

	/**
	 * @return the date and time shown
	 */
	public Date getDate() {
		// The cast holds because a SpinnerDateModel holds Date values.
		return (Date) this.getJSpinnerDateTime().getValue();
	}

	/**
	 * Shows the given date and time without notifying the ChangeListeners.
	 * @param timeMillis the date and time in milliseconds since 1970-01-01 00:00 UTC
	 */
	public void setDate(long timeMillis) {
		this.isSettingDate = true;
		this.getJSpinnerDateTime().setValue(new Date(timeMillis));
		this.isSettingDate = false;
	}

	/**
	 * Allows or forbids the user to change the date.
	 * @param editable true to allow changes
	 */
	public void setEditable(boolean editable) {
		// Disabling the spinner blocks typing and the arrow buttons, while getDate and setDate
		// still work.
		this.getJSpinnerDateTime().setEnabled(editable);
	}

}
