package energy.evaluation;

import energy.UnitConverter;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.FixedBoolean;
import energy.optionModel.FixedDouble;
import energy.optionModel.FixedInteger;
import energy.optionModel.FixedVariable;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.TimeUnit;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This helper class represents utility functions regarding the {@link TechnicalSystemState}.
 */
public class TechnicalSystemStateHelper {

	/**
	 * This method prepares the data on specific properties of a {@link TechnicalSystemState} object to be able to
	 * display them, e.g. in the user interface. It uses a fix line separator (' \n').
	 * 
	 * @param technicalSystemState {@link TechnicalSystemState} whose properties are to be represented
	 * @return string containing the formatted properties of the {@link TechnicalSystemState} 
	 */
	public static String toString(TechnicalSystemState technicalSystemState) {
		// Defaults to the multi-line layout.
		return toString(technicalSystemState, true);
	}
	/**
	 * This method prepares the data on specific properties of a {@link TechnicalSystemState} object to be able to
	 * display them, e.g. in the user interface. The used line separator is defined by {@code useNewLineSeparator}.
	 * 
	 * @param technicalSystemState {@link TechnicalSystemState} whose properties are to be represented
	 * @param useNewLineSeparator if <code>true</code> a line separator (' \n') is to be used or else a dash (' - ')
	 * @return string containing the formatted properties of the {@link TechnicalSystemState} 
	 */
	public static String toString(TechnicalSystemState technicalSystemState, boolean useNewLineSeparator) {
		
		// Define the line separator to be used
		String lineSeparator = " \n"; 
		// The dash variant keeps the whole text on one line, e.g. for a single-line label.
		if (useNewLineSeparator == false) lineSeparator = " - ";  
		
		// Prepare the string buffer in which the informations are placed
		StringBuffer strBuffer = new StringBuffer();

		// Get and add the information on the global time
		SimpleDateFormat sdf =  new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS");
		// The global time is read as epoch milliseconds and printed in the default time zone. The
		// formatter is created per call because SimpleDateFormat instances are not thread-safe.
		strBuffer.append("Time: " + sdf.format(new Date(technicalSystemState.getGlobalTime())) + lineSeparator);

		// Add the information on the id of the interaction context and the state
		strBuffer.append("IC: " + technicalSystemState.getConfigID() + " / ");
		strBuffer.append("State: " + technicalSystemState.getStateID() + lineSeparator);
		
		// Add the information on all I/O-variables
		// for every variable in the I/O-list
		strBuffer.append("I/O-List:" + lineSeparator);
		// Sorts the list returned by getIOlist() in place, so if that is the state's own list,
		// displaying a state also reorders its I/O variables by ID.
		Collections.sort(technicalSystemState.getIOlist(), getComparatorFixedVariable());
		for (int i=0; i < technicalSystemState.getIOlist().size(); i++) {
			FixedVariable fv = technicalSystemState.getIOlist().get(i);
			String variableID = fv.getVariableID();
			strBuffer.append(variableID + "=");

			if ( fv instanceof FixedBoolean ) {
				strBuffer.append(((FixedBoolean) fv).isValue());    
			}
			else if ( fv instanceof FixedInteger ) {
				strBuffer.append(((FixedInteger) fv).getValue());    
			}
			else if ( fv instanceof FixedDouble ) {
				strBuffer.append(((FixedDouble) fv).getValue());    
			}
				// The separator is appended for every variable, so a variable of another type
				// still prints as "id=" on its own line.
				strBuffer.append(lineSeparator);
		}
		
		// Add the information on the energy flows, energy stored and energy cumulated
		// for every interface in the energy usage list
		// If there is no usage-of-interfaces entries, get the information on the energy storage instead
		if (technicalSystemState.getUsageOfInterfaces().size() > 0) {
			strBuffer.append("Energy Usage:" + lineSeparator);
			Collections.sort(technicalSystemState.getUsageOfInterfaces(), getComparatorUsageOfInterfaces());
			for (int i = 0; i < technicalSystemState.getUsageOfInterfaces().size(); i++) {
				UsageOfInterfaces uoi = technicalSystemState.getUsageOfInterfaces().get(i);
				// Storage loads are matched to usage entries by interface ID. If no load matches,
				// null is returned and the "E.-Stored" part is left out for that interface.
				StorageLoads sl = getStorageLoads(technicalSystemState.getStorageLoads(), uoi.getInterfaceID());
				
				strBuffer.append("- " + uoi.getInterfaceID() + ": ");
				
				// Flow of energy
				strBuffer.append("E.-Flow: " + TechnicalSystemStateHelper.getDisplayTextForAbstractEnergyFlowInWatt(uoi.getEnergyFlow()));
				
				// Energy stored
				if (sl != null) {
					strBuffer.append(" | ");
					strBuffer.append("E.-Stored: " + TechnicalSystemStateHelper.getDisplayTextForEnergyAmount(sl.getStorageLoad()));
				}
				// This separator is always written, while the one before "E.-Stored" appears only
				// when a load exists, so each line reads flow | [stored |] cumulated.
				strBuffer.append(" | ");
				
				// Energy cumulated
				strBuffer.append("E.-Cumulated: " + TechnicalSystemStateHelper.getDisplayTextForEnergyAmount(uoi.getEnergyAmountCumulated()));
				
				strBuffer.append(lineSeparator);
			}
		}
		// no usageOfInterface found, get the list of energy storages
		else if (technicalSystemState.getStorageLoads().size() > 0) {
			// Like the other sorts, this reorders the returned list in place.
			Collections.sort(technicalSystemState.getStorageLoads(), getComparatorStorageLoads());
			for (int i = 0; i < technicalSystemState.getStorageLoads().size(); i++) {
				StorageLoads sl = technicalSystemState.getStorageLoads().get(i);
				
				// Energy stored
				if (sl != null) {
					strBuffer.append("E.-Stored: " + TechnicalSystemStateHelper.getDisplayTextForEnergyAmount(sl.getStorageLoad()));
				}
				strBuffer.append(lineSeparator);
			}
		}

		// Add the information on the evaluated state of a configuration
		if (technicalSystemState instanceof TechnicalSystemStateEvaluation) {
			// Evaluation data is appended after the last separator with none after it, so the text
			// ends without a trailing separator only for evaluations.
			TechnicalSystemStateEvaluation tsse = (TechnicalSystemStateEvaluation) technicalSystemState;
			
			// Energy losses
			if (tsse.getEnergyLosses() != null) {
				// Losses and their " | " are written only when present, so the costs then follow
				// directly.
				strBuffer.append("Energy Losses: " + TechnicalSystemStateHelper.getDisplayTextForEnergyAmount(tsse.getEnergyLosses()));
				strBuffer.append(" | ");
			}

			// State costs
			strBuffer.append("State Costs: " + tsse.getStateCosts());
			strBuffer.append(" | ");
			
			// Resulting costs
			strBuffer.append("Resulting Costs: " + tsse.getResultingCosts());
		}
		
		return strBuffer.toString();
		
	}

	/** -------------------------------------------------------------------------------------------------------------
	 * @section Support for sorting
	 * -------------------------------------------------------------------------------------------------------------
	 */

	public static Comparator<TechnicalSystemState> getComparatorGlobalTime() {
		Comparator<TechnicalSystemState> comp = new Comparator<TechnicalSystemState>() {
			@Override
			public int compare(TechnicalSystemState tss1, TechnicalSystemState tss2) {
				Long time1 = tss1.getGlobalTime();
				Long time2 = tss2.getGlobalTime();
				
				// Comparing the boxed values avoids the overflow that subtracting two long times
				// could cause.
				return time1.compareTo(time2);
			}
		};
		
		return comp;
	}
	
	public static Comparator<TechnicalSystemState> getComparatorState() {
		Comparator<TechnicalSystemState> comp = new Comparator<TechnicalSystemState>() {
			@Override
			public int compare(TechnicalSystemState tss1, TechnicalSystemState tss2) {
				// Orders by state ID, and both IDs must be non-null.
				return tss1.getStateID().compareTo(tss2.getStateID());
			}
		};
		
		return comp;
	}

	public static Comparator<FixedVariable> getComparatorFixedVariable() {
		Comparator<FixedVariable> comp = new Comparator<FixedVariable>() {
			@Override
			public int compare(FixedVariable fv1, FixedVariable fv2) {
				// Orders by variable ID; this is the order used for the I/O list in toString.
				return fv1.getVariableID().compareTo(fv2.getVariableID());
			}
		};
		
		return comp;
	}
	
	public static Comparator<TechnicalSystemState> getComparatorIOVariable(final String variableID) {
		Comparator<TechnicalSystemState> comp = new Comparator<TechnicalSystemState>() {
			@Override
			public int compare(TechnicalSystemState tss1, TechnicalSystemState tss2) {
				// Both states must hold the variable with the same type. The type is taken from
				// the first state only, so if that state lacks the variable the result is 0. If
				// the second state lacks it or holds another type, the cast or unboxing throws.
				FixedVariable fv1 = getFixedVariable(tss1.getIOlist(), variableID);
				FixedVariable fv2 = getFixedVariable(tss2.getIOlist(), variableID);
				
				if ( fv1 instanceof FixedBoolean ) {
					Boolean bool1 = ((FixedBoolean) fv1).isValue();
					Boolean bool2 = ((FixedBoolean) fv2).isValue();
					return bool1.compareTo(bool2);
				}
				else if ( fv1 instanceof FixedInteger ) {
					Integer int1 = ((FixedInteger) fv1).getValue();
					Integer int2 = ((FixedInteger) fv2).getValue();
					return int1.compareTo(int2);
				}
				else if ( fv1 instanceof FixedDouble ) {
					Double dbl1 = ((FixedDouble) fv1).getValue();
					Double dbl2 = ((FixedDouble) fv2).getValue();
					return dbl1.compareTo(dbl2);
				}
				else {
					return 0;
				}
			}
		};
		
		return comp;
	}
	
	public static Comparator<UsageOfInterfaces> getComparatorUsageOfInterfaces() {
		Comparator<UsageOfInterfaces> comp = new Comparator<UsageOfInterfaces>() {
			@Override
			public int compare(UsageOfInterfaces uoi1, UsageOfInterfaces uoi2) {
				// Orders by interface ID; this is the order used for the usage list in toString.
				return uoi1.getInterfaceID().compareTo(uoi2.getInterfaceID());
			}
		};
		
		return comp;
	}
	
	public static Comparator<TechnicalSystemState> getComparatorEnergyFlow(final String interfaceID) {
		Comparator<TechnicalSystemState> comp = new Comparator<TechnicalSystemState>() {
			@Override
			public int compare(TechnicalSystemState tss1, TechnicalSystemState tss2) {
				UsageOfInterfaces uoi1 = getUsageOfInterfaces(tss1.getUsageOfInterfaces(), interfaceID);
				UsageOfInterfaces uoi2 = getUsageOfInterfaces(tss2.getUsageOfInterfaces(), interfaceID);
				// Flows are normalised to watts before comparing, so different SI prefixes order
				// correctly, e.g. 1 kW (1000 W) sorts after 900 W. Both states must contain the
				// interface, otherwise uoi1 or uoi2 is null.
				Double ef1 = UnitConverter.convertEnergyFlowToWatt(uoi1.getEnergyFlow());
				Double ef2 = UnitConverter.convertEnergyFlowToWatt(uoi2.getEnergyFlow());
				return ef1.compareTo(ef2);
			}
		};
		
		return comp;
	}

	public static Comparator<StorageLoads> getComparatorStorageLoads() {
		Comparator<StorageLoads> comp = new Comparator<StorageLoads>() {
			@Override
			public int compare(StorageLoads sl1, StorageLoads sl2) {
				// Orders by interface ID; this is the order used for the storage list in toString.
				return sl1.getInterfaceID().compareTo(sl2.getInterfaceID());
			}
		};
		
		return comp;
	}
	
	public static Comparator<TechnicalSystemState> getComparatorStorageLoad(final String interfaceID) {
		Comparator<TechnicalSystemState> comp = new Comparator<TechnicalSystemState>() {
			@Override
			public int compare(TechnicalSystemState tss1, TechnicalSystemState tss2) {
				StorageLoads sl1 = getStorageLoads(tss1.getStorageLoads(), interfaceID);
				StorageLoads sl2 = getStorageLoads(tss2.getStorageLoads(), interfaceID);
				// Loads are converted to kWh first, so amounts stored with different prefixes or
				// time units compare on one scale. Both states must have a load for the interface.
				Double ea1 = UnitConverter.convertEnergyAmount(sl1.getStorageLoad(),
						EnergyUnitFactorPrefixSI.KILO_K_3, TimeUnit.HOUR_H);
				Double ea2 = UnitConverter.convertEnergyAmount(sl2.getStorageLoad(),
						EnergyUnitFactorPrefixSI.KILO_K_3, TimeUnit.HOUR_H);
				return ea1.compareTo(ea2);
			}
		};
		
		return comp;
	}
	
	public static Comparator<TechnicalSystemState> getComparatorCumulatedEnergy(final String interfaceID) {
		Comparator<TechnicalSystemState> comp = new Comparator<TechnicalSystemState>() {
			@Override
			public int compare(TechnicalSystemState tss1, TechnicalSystemState tss2) {
				UsageOfInterfaces uoi1 = getUsageOfInterfaces(tss1.getUsageOfInterfaces(), interfaceID);
				UsageOfInterfaces uoi2 = getUsageOfInterfaces(tss2.getUsageOfInterfaces(), interfaceID);
				// Both states must contain the interface. Amounts are compared after conversion to
				// kWh.
				Double ea1 = UnitConverter.convertEnergyAmount(uoi1.getEnergyAmountCumulated(),
						EnergyUnitFactorPrefixSI.KILO_K_3, TimeUnit.HOUR_H);
				Double ea2 = UnitConverter.convertEnergyAmount(uoi2.getEnergyAmountCumulated(),
						EnergyUnitFactorPrefixSI.KILO_K_3, TimeUnit.HOUR_H);
				return ea1.compareTo(ea2);
			}
		};
		
		return comp;
	}
	
	public static Comparator<TechnicalSystemState> getComparatorCumulatedCosts(final String interfaceID) {
		Comparator<TechnicalSystemState> comp = new Comparator<TechnicalSystemState>() {
			@Override
			public int compare(TechnicalSystemState tss1, TechnicalSystemState tss2) {
				UsageOfInterfaces uoi1 = getUsageOfInterfaces(tss1.getUsageOfInterfaces(), interfaceID);
				UsageOfInterfaces uoi2 = getUsageOfInterfaces(tss2.getUsageOfInterfaces(), interfaceID);
				Double cc1 = uoi1.getCostsCumulated();
				Double cc2 = uoi2.getCostsCumulated();
				// Double.compareTo puts NaN after every other value and -0.0 before 0.0, unlike
				// the primitive operators.
				return cc1.compareTo(cc2);
			}
		};
		
		return comp;
	}
	
	public static Comparator<TechnicalSystemStateEvaluation> getComparatorEnergyLosses() {
		Comparator<TechnicalSystemStateEvaluation> comp = new Comparator<TechnicalSystemStateEvaluation>() {
			@Override
			public int compare(TechnicalSystemStateEvaluation tsse1, TechnicalSystemStateEvaluation tsse2) {
				// Losses are compared in kWh, so each evaluation needs a losses amount.
				Double ea1 = UnitConverter.convertEnergyAmount(tsse1.getEnergyLosses(),
						EnergyUnitFactorPrefixSI.KILO_K_3, TimeUnit.HOUR_H);
				Double ea2 = UnitConverter.convertEnergyAmount(tsse2.getEnergyLosses(),
						EnergyUnitFactorPrefixSI.KILO_K_3, TimeUnit.HOUR_H);
				return ea1.compareTo(ea2);
			}
		};
		
		return comp;
	}

	public static Comparator<TechnicalSystemStateEvaluation> getComparatorStateCost() {
		Comparator<TechnicalSystemStateEvaluation> comp = new Comparator<TechnicalSystemStateEvaluation>() {
			@Override
			public int compare(TechnicalSystemStateEvaluation tsse1, TechnicalSystemStateEvaluation tsse2) {
				Double rc1 = tsse1.getStateCosts();
				Double rc2 = tsse2.getStateCosts();
				return rc1.compareTo(rc2);
			}
		};
		
		return comp;
	}

	public static Comparator<TechnicalSystemStateEvaluation> getComparatorCost() {
		Comparator<TechnicalSystemStateEvaluation> comp = new Comparator<TechnicalSystemStateEvaluation>() {
			@Override
			public int compare(TechnicalSystemStateEvaluation tsse1, TechnicalSystemStateEvaluation tsse2) {
				Double rc1 = tsse1.getResultingCosts();
				Double rc2 = tsse2.getResultingCosts();
				return rc1.compareTo(rc2);
			}
		};
		
		return comp;
	}

	/** -------------------------------------------------------------------------------------------------------------
	 * @section Support methods
	 * -------------------------------------------------------------------------------------------------------------
	 */

	private static FixedVariable getFixedVariable(List<FixedVariable> ioList, String variableID) {
		for (int i = 0; i < ioList.size(); i++) {
			FixedVariable checkFV = ioList.get(i);
			// The first entry with a matching ID wins, and null means no match. Every entry must
			// have a non-null ID.
			if (checkFV.getVariableID().equals(variableID)) return checkFV;
		}
		
		return null;
	}

	private static UsageOfInterfaces getUsageOfInterfaces(List<UsageOfInterfaces> uoiList, String interfaceID) {
		for (int i = 0; i < uoiList.size(); i++) {
			UsageOfInterfaces checkUOI = uoiList.get(i);
			if (checkUOI.getInterfaceID().equals(interfaceID)) return checkUOI;
		}
		
		return null;
	}

	private static StorageLoads getStorageLoads(List<StorageLoads> loadList, String interfaceID) {
		for (int i = 0; i < loadList.size(); i++) {
			StorageLoads checkSL = loadList.get(i);
			if (checkSL.getInterfaceID().equals(interfaceID)) return checkSL;
		}
		
		return null;
	}

	/**
	 * This method prepares the information on the given {@link EnergyAmount} element for the display on the
	 * user interface.
	 * 
	 * @param energyAmount {@link EnergyAmount} operation point containing the information to be represented
	 * @return string containing the formatted {@link EnergyAmount} information
	 */
	private static String getDisplayTextForEnergyAmount(EnergyAmount energyAmount) {
		String si = "";
		String tu = "";
		String displayText = "";

		if (energyAmount != null) {
			si = getDisplayTextForEnergyUnitFactorPrefixSI(energyAmount.getSIPrefix());
			tu = getDisplayTextForTimeUnit(energyAmount.getTimeUnit());
			// For example, a value of 2.5 with prefix text "k" and time-unit text "h" gives "2.5
			// kWh".
			displayText = 	energyAmount.getValue() + " " +
							si + "W" + tu;
		}
		return displayText;
	}

	/**
	 * This method prepares the entry of the enumeration {@link EnergyUnitFactorPrefixSI} for display, e.g.
	 * in the user interface. This is done by taking the trimmed second part of the comma-separated result
	 * string of {@link EnergyUnitFactorPrefixSI#value()}.
	 * 
	 * @param siPrefixforWatt {@link EnergyUnitFactorPrefixSI} value to be transformed
	 * @return string containing the formatted entry of the enumeration definition
	 */
	private static String getDisplayTextForEnergyUnitFactorPrefixSI(EnergyUnitFactorPrefixSI siPrefixforWatt) {
		// value() must contain at least one comma, otherwise index 1 throws. For example, a
		// value() of "A, b" is shown as "b".
		if (siPrefixforWatt == null) return "?"; else return siPrefixforWatt.value().split(",")[1].trim();
	}

	/**
	 * This method prepares the entry of the enumeration {@link TimeUnit} for display, e.g. in the user interface.
	 * This is done by taking the trimmed second part of the comma-separated result string of
	 * {@link TimeUnit#value()}.
	 * 
	 * @param timeUnit {@link TimeUnit} value to be transformed
	 * @return string containing the formatted entry of the enumeration definition
	 */
	private static String getDisplayTextForTimeUnit(TimeUnit timeUnit) {
		// A missing time unit is shown as "ms ?" rather than failing.
		if (timeUnit == null) return "ms ?";  else return timeUnit.value().split(",")[1].trim();
	}

	/**
	 * This method prepares the information on the given {@link EnergyFlowInWatt} element for the display on the
	 * user interface.
	 * 
	 * @param energyFlowInWatt {@link EnergyFlowInWatt} operation point containing the information to be represented
	 * @return string containing the formatted {@link EnergyFlowInWatt} information
	 */
	private static String getDisplayTextForAbstractEnergyFlowInWatt(EnergyFlowInWatt energyFlowInWatt) {
		String si = "";
		// Unlike an energy amount, which shows as an empty string, a missing flow is shown as "?".
		String displayText = "?";

		if (energyFlowInWatt != null) {
			si = getDisplayTextForEnergyUnitFactorPrefixSI(energyFlowInWatt.getSIPrefix());
			displayText = 	energyFlowInWatt.getValue() + " " +
							si + "W";
		}
		return displayText;
	}
	

}
