/*
 * Wraps a TimeUnit constant and splits its comma-separated value() into a name and a symbol; the
 * symbol is what the combo box shows and the tooltip reads "symbol - name".
 */
package energy.optionModel.gui.components;

import energy.optionModel.TimeUnit;

public class TimeUnitComboElement
{
	private TimeUnit timeUnit;
	private String timeName;
	private String symbol;
	
	public TimeUnitComboElement(TimeUnit timeUnit)
	{
		this.timeUnit = timeUnit;
		// value() needs at least two comma-separated parts, else ArrayIndexOutOfBoundsException;
		// any further parts are ignored.
		String enumValue = this.timeUnit.value();
		String[] enumParameter = enumValue.split(",");
		this.timeName = enumParameter[0].trim();
		this.symbol = enumParameter[1].trim();
	}	
	
	public TimeUnit getTimeUnit()
	{
		return this.timeUnit;
	}
	
	public String getTimeName() {
		return timeName;
	}

	public String getSymbol()
	{
		return symbol;
	}
	
	@Override
	public String toString()
	{
		return this.symbol;	
	}
	
	public String getToolTipText()
	{
		return this.getSymbol() + " - " + this.getTimeName();
	}
	
}
