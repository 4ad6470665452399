/*
 * Turns a Date's millisecond count into a number in a chosen time unit, followed by the unit's
 * symbol. UnitConverter does the arithmetic, and the TimeUnit's value text supplies the symbol.
 */
package energy.optionModel.gui.common;

import energy.UnitConverter;
import energy.optionModel.TimeUnit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the milliseconds of a Date as a duration in a time unit, e.g. 5400000 ms with hours
 * as "1.5 h". The Date is a point in time relative to a state start, not a calendar date.
 */
public class DurationFormat {

	private TimeUnit timeUnit;
	/**
	 * English symbols give a point as the decimal separator whatever the default locale. The
	 * pattern prints at most three decimals and at least one integer digit, e.g. 0.25 or 12.
	 */
	private DecimalFormat numberFormat = new DecimalFormat("#0.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

	/**
	 * Creates a format for milliseconds; setTimeUnit chooses another unit.
	 */
	public DurationFormat() {
		super();
	}

	/**
	 * Sets the time unit of the formatted text.
	 * @param timeUnit the time unit, null for milliseconds
	 */
	public void setTimeUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}

	/**
	 * Formats the milliseconds of the date in the time unit, with the unit symbol.
	 * @param date the duration as date, its milliseconds are the duration
	 * @return the duration as text, e.g. "1.5 h"
	 */
	public String format(Date date) {
		TimeUnit unit = this.timeUnit == null ? TimeUnit.MILLISECOND_MS : this.timeUnit;
		double value = UnitConverter.convertDuration(date.getTime(), unit);
		// The symbol is the part after the first comma of the unit's value text, trimmed.
		return this.numberFormat.format(value) + " " + unit.value().split(",")[1].trim();
	}

}
