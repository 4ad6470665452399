/*
 * Converts by routing through base units: energy flows go through plain watt scaled by a power of
 * ten from getTenExponent, and durations go through milliseconds from getMilliseconds. Energy
 * amounts combine both: the difference of the two prefix exponents times the ratio of the two time
 * units' lengths in milliseconds. All methods are static and keep no state.
 */
package energy;

import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.TimeUnit;

/**
 * Converts energy flows, energy amounts and durations between SI prefixes and time units.
 * A missing SI prefix counts as no prefix, a missing time unit as milliseconds.
 */
public class UnitConverter {

	/**
	 * @return The ten exponent of the SI prefix, the third part of its value(), e.g. 3 for kilo.
	 */
	private static int getTenExponent(EnergyUnitFactorPrefixSI siPrefix) {
		// A null prefix gives 10^0 = 1, so values pass through unscaled.
		if (siPrefix == null) return 0;
		// Parses the third comma-separated field of value(); fewer than three fields throw
		// ArrayIndexOutOfBoundsException, and a non-integer field throws NumberFormatException.
		return Integer.parseInt(siPrefix.value().split(",")[2].trim());
	}

	/**
	 * @return The milliseconds of one unit of the given time unit.
	 */
	private static long getMilliseconds(TimeUnit timeUnit) {
		// Null, and any unit not listed in the switch, count as one millisecond per unit.
		if (timeUnit == null) return 1;
		switch (timeUnit) {
		case SECOND_S:
			return 1000L;
		case MINUTE_MIN:
			return 60L * 1000L;
		case HOUR_H:
			return 60L * 60L * 1000L;
		case DAY_D:
			return 24L * 60L * 60L * 1000L;
		default:
			return 1;
		}
	}

	/**
	 * Converts an energy flow to watt, e.g. 1 kW to 1000.0.
	 * @param energyFlowInWatt the energy flow
	 * @return the value in watt
	 */
	public static double convertEnergyFlowToWatt(EnergyFlowInWatt energyFlowInWatt) {
		// Example: value 1.5 with exponent 3 gives 1.5 × 10^3 = 1500.0 W; a null flow throws
		// NullPointerException.
		return energyFlowInWatt.getValue() * Math.pow(10, getTenExponent(energyFlowInWatt.getSIPrefix()));
	}

	/**
	 * Converts a value in watt to the given SI prefix, e.g. 2000 W to 2.0 for kilo.
	 * @param valueInWatt the value in watt
	 * @param targetPrefix the SI prefix of the result
	 * @return the value for the target SI prefix
	 */
	public static double convertEnergyFlowInWatt(double valueInWatt, EnergyUnitFactorPrefixSI targetPrefix) {
		// The inverse of convertEnergyFlowToWatt for the same prefix; a null target leaves the
		// value in watt.
		return valueInWatt / Math.pow(10, getTenExponent(targetPrefix));
	}

	/**
	 * Converts an energy flow to the given SI prefix; the given flow is left unchanged.
	 * @param energyFlowInWatt the energy flow
	 * @param targetPrefix the SI prefix of the result
	 * @return a new energy flow with the target SI prefix
	 */
	public static EnergyFlowInWatt convertEnergyFlowInWatt(EnergyFlowInWatt energyFlowInWatt, EnergyUnitFactorPrefixSI targetPrefix) {
		EnergyFlowInWatt converted = new EnergyFlowInWatt();
		converted.setSIPrefix(targetPrefix);
		// Goes through watt: 0.5 with exponent 6 is 500000.0 W, and dividing by 10^3 gives 500.0
		// for a target with exponent 3.
		converted.setValue(convertEnergyFlowInWatt(convertEnergyFlowToWatt(energyFlowInWatt), targetPrefix));
		return converted;
	}

	/**
	 * Converts an energy amount to the given SI prefix and time unit, e.g. 2500 Wh to 2.5 kWh.
	 * @param energyAmount the energy amount
	 * @param targetPrefix the SI prefix of the result
	 * @param targetTimeUnit the time unit of the result
	 * @return the value in the target units
	 */
	public static double convertEnergyAmount(EnergyAmount energyAmount, EnergyUnitFactorPrefixSI targetPrefix, TimeUnit targetTimeUnit) {
		// Prefix step: from exponent 3 to exponent 0 the factor is 10^3 = 1000.
		double factor = Math.pow(10, getTenExponent(energyAmount.getSIPrefix()) - getTenExponent(targetPrefix));
		// Time step: from HOUR_H (3,600,000 ms) to SECOND_S (1000 ms) the factor grows by 3600, so
		// 1 Wh becomes 3600.0 at the same prefix. Because factor is a double, the division is not
		// truncated.
		factor = factor * getMilliseconds(energyAmount.getTimeUnit()) / getMilliseconds(targetTimeUnit);
		return energyAmount.getValue() * factor;
	}

	/**
	 * Converts milliseconds to the given time unit, e.g. 90000 ms to 90.0 seconds.
	 * @param milliseconds the duration in milliseconds
	 * @param targetTimeUnit the time unit of the result
	 * @return the duration in the target time unit
	 */
	public static double convertDuration(long milliseconds, TimeUnit targetTimeUnit) {
		// The cast makes this a floating division, so 1500 ms in SECOND_S gives 1.5 rather than 1.
		return ((double) milliseconds) / getMilliseconds(targetTimeUnit);
	}

	/**
	 * Converts a duration in the given time unit to milliseconds, e.g. 2 minutes to 120000.
	 * @param value the duration in the time unit
	 * @param timeUnit the time unit of the value
	 * @return the duration in milliseconds
	 */
	public static long convertDurationToMilliseconds(long value, TimeUnit timeUnit) {
		// A long multiplication: a value above Long.MAX_VALUE / 86,400,000 in DAY_D wraps around
		// without an exception.
		return value * getMilliseconds(timeUnit);
	}

}
