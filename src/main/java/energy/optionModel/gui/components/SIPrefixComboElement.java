/*
 * Wraps an EnergyUnitFactorPrefixSI constant and splits its comma-separated value() into a name, a
 * symbol and a power-of-ten exponent, which feed the combo box's display text and tooltip.
 */
package energy.optionModel.gui.components;

import energy.optionModel.EnergyUnitFactorPrefixSI;

public class SIPrefixComboElement
{
	private EnergyUnitFactorPrefixSI myEnergyUnitFactorPrefixSI;
	
	private String tenExponentName;
	private String symbol;
	private int tenExponent;
	
	public SIPrefixComboElement(EnergyUnitFactorPrefixSI energyUnitFactorPrefixSI)
	{
		myEnergyUnitFactorPrefixSI = energyUnitFactorPrefixSI;
		// value() needs three comma-separated parts with an integer third; otherwise construction
		// throws ArrayIndexOutOfBoundsException or NumberFormatException. A value such as "kilo,
		// k, 3" gives name "kilo", symbol "k", exponent 3.
		String enumValue = myEnergyUnitFactorPrefixSI.value();
		String[] enumParameter = enumValue.split(",");
		this.tenExponentName = enumParameter[0].trim();
		this.symbol = enumParameter[1].trim();
		this.tenExponent = Integer.parseInt(enumParameter[2].trim());
	}	
	
	public EnergyUnitFactorPrefixSI getEnergyUnitFactorPrefixSI()
	{
		return this.myEnergyUnitFactorPrefixSI;
	}
	
	public String getTenExponentName()
	{
		return tenExponentName;
	}
	
	public String getSymbol()
	{
		return symbol;
	}
	
	public int getTenExponent()
	{
		return tenExponent;
	}
	
	@Override
	public String toString()
	{
		//Der Text für den 0 Wert muss leer sein da dieser keiner Leistungseinheit entspricht
		if( this.tenExponent == 0 )
		{
			return " ";
		}
		else
		{
			return this.symbol;	
		}
	}
	
	public String getToolTipText()
	{
		// For name "kilo" and exponent 3 this yields "kilo (x * 10^3)".
		return this.getTenExponentName() + " (x * 10^" + this.getTenExponent() + ")";
	}
	
}
