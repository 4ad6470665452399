/*
 * Tests the controller's display texts, its unit-aware sums of flows and energy amounts, its
 * cost-function look-ups and its reading of measured flow series. Each test builds inputs with the
 * two factory helpers and checks the result either through the display text, which shows the
 * prefix the result carries, or through its raw value. JUnit creates a new test instance for each
 * test method by default, so each test gets its own controller.
 */
package energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;

import energy.optionModel.Connectivity;
import energy.optionModel.CostFunctionCalculated;
import energy.optionModel.CostModel;
import energy.optionModel.Duration;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyMeasurement;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Display texts, look-ups and energy arithmetic of the OptionModelController.
 */
public class OptionModelControllerTest {

	/**
	 * A new controller for each test, so a cost function added in one test does not show up in
	 * another.
	 */
	private OptionModelController omc = new OptionModelController();

	/**
	 * Builds an amount from a value, an SI prefix and a time unit; for example 2.5, KILO_K_3,
	 * HOUR_H stands for 2.5 kWh.
	 */
	private static EnergyAmount amount(double value, EnergyUnitFactorPrefixSI prefix, TimeUnit timeUnit) {
		EnergyAmount energyAmount = new EnergyAmount();
		energyAmount.setValue(value);
		energyAmount.setSIPrefix(prefix);
		energyAmount.setTimeUnit(timeUnit);
		return energyAmount;
	}

	/**
	 * Builds a flow in watt, which has a prefix but no time unit.
	 */
	private static EnergyFlowInWatt flow(double value, EnergyUnitFactorPrefixSI prefix) {
		EnergyFlowInWatt energyFlow = new EnergyFlowInWatt();
		energyFlow.setValue(value);
		energyFlow.setSIPrefix(prefix);
		return energyFlow;
	}

	@Test
	public void showsDisplayTextsAndSums() {
		// The last argument limits the decimals: 1.23456 with 2 gives "1.23". With 5, 2.5 stays
		// "2.5" and is not padded with zeros.
		assertEquals("2.5 kWh", omc.getDisplayTextForEnergyAmount(amount(2.5, EnergyUnitFactorPrefixSI.KILO_K_3, TimeUnit.HOUR_H), 5));
		assertEquals("1.23 Ws", omc.getDisplayTextForEnergyAmount(amount(1.23456, EnergyUnitFactorPrefixSI.NONE_0, TimeUnit.SECOND_S), 2));
		// A null amount gives an empty text rather than an exception.
		assertEquals("", omc.getDisplayTextForEnergyAmount(null, 5));
		assertEquals("3.0 kW", omc.getDisplayTextForAbstractEnergyFlowInWatt(flow(3, EnergyUnitFactorPrefixSI.KILO_K_3), true));
		Duration duration = new Duration();
		duration.setValue(90);
		duration.setUnit(TimeUnit.SECOND_S);
		assertEquals("90 s", omc.getDisplayTextForAbstractDuration(duration, true));
		assertEquals("90 second", omc.getDisplayTextForAbstractDuration(duration, false));

		// The sum takes the prefix of the first operand: 500 W becomes 0.5 kW, and 2 + 0.5 gives
		// 2.5 kW.
		EnergyFlowInWatt sum = omc.sumUpEnergyFlowInWatt(flow(2, EnergyUnitFactorPrefixSI.KILO_K_3), flow(500, EnergyUnitFactorPrefixSI.NONE_0));
		assertEquals("2.5 kW", omc.getDisplayTextForAbstractEnergyFlowInWatt(sum, true));
		// With the operands swapped the result is in W: 500 + 2000 = 2500.
		sum = omc.sumUpEnergyFlowInWatt(flow(500, EnergyUnitFactorPrefixSI.NONE_0), flow(2, EnergyUnitFactorPrefixSI.KILO_K_3));
		assertEquals(2500, sum.getValue(), 1e-9);
	}

	@Test
	public void sumsEnergyAmountsInTheUnitsOfTheFirstAndToleratesNull() {
		EnergyAmount kWh = amount(1, EnergyUnitFactorPrefixSI.KILO_K_3, TimeUnit.HOUR_H);
		// 3,600,000 Ws equals 1 kWh (1000 W × 3600 s), so the sum below is 2 kWh in the units of
		// the first operand.
		EnergyAmount wattSeconds = amount(3600000, EnergyUnitFactorPrefixSI.NONE_0, TimeUnit.SECOND_S);
		assertEquals("2.0 kWh", omc.getDisplayTextForEnergyAmount(omc.sumUpEnergyAmounts(kWh, wattSeconds), 3));
		// With a null first operand, the result is a new object holding the value of the second
		// operand.
		EnergyAmount copy = omc.sumUpEnergyAmounts(null, kWh);
		assertNotSame(kWh, copy);
		assertEquals(1, copy.getValue());
		assertNull(omc.sumUpEnergyAmounts(null, null));
		// Summing left its input unchanged.
		assertEquals(1, kWh.getValue());
	}

	@Test
	public void findsCostFunctionsByCarrierAndDirection() {
		// Settings added to this model are the ones the look-ups below search.
		CostModel costModel = omc.getCostModel();
		CostModel.CostFunctions cfSetting = new CostModel.CostFunctions();
		cfSetting.setEnergyCarrier(EnergyCarrier.ELECTRICITY);
		cfSetting.setDirection(Connectivity.INPUT);
		cfSetting.setCostFunction(new CostFunctionCalculated());
		costModel.getCostFunctions().add(cfSetting);
		assertEquals(cfSetting, omc.getCostFunctionSetting(costModel, EnergyCarrier.ELECTRICITY, Connectivity.INPUT));
		assertEquals(cfSetting.getCostFunction(), omc.getCostFunctionAbstract(costModel, EnergyCarrier.ELECTRICITY, Connectivity.INPUT));
		// A calculated function is no data based cost function.
		assertNull(omc.getCostFunction(costModel, EnergyCarrier.ELECTRICITY, Connectivity.INPUT));
		// The same carrier with another direction finds nothing.
		assertNull(omc.getCostFunctionSetting(costModel, EnergyCarrier.ELECTRICITY, Connectivity.OUTPUT));
		// A null configuration gives a null state.
		assertNull(omc.getState(null, "On"));
	}

	@Test
	public void readsMeasuredEnergyFlowsAtRelativeTimesAndAverages() {
		EnergyFlowMeasured efm = new EnergyFlowMeasured();
		// The flows mix prefixes: 1 kW, 3000 W and 3 kW. The values read back are in kW.
		long[] times = { 0, 100, 300 };
		EnergyFlowInWatt[] flows = { flow(1, EnergyUnitFactorPrefixSI.KILO_K_3), flow(3000, EnergyUnitFactorPrefixSI.NONE_0), flow(3, EnergyUnitFactorPrefixSI.KILO_K_3) };
		for (int i = 0; i < times.length; i++) {
			EnergyMeasurement em = new EnergyMeasurement();
			em.setPointInTime(times[i]);
			em.setEnergyFlow(flows[i]);
			efm.getMeasurments().add(em);
		}
		// At 50 ms, halfway between 0 and 100, linear interpolation gives (1 + 3) / 2 = 2 kW.
		assertEquals(2, omc.getEnergyFlowInWattForEnergyFlowMeasuredAtRelativeTime(efm, 50).getValue(), 1e-9);
		// Past the last point in time, the last flow, 3 kW, is kept.
		assertEquals(3, omc.getEnergyFlowInWattForEnergyFlowMeasuredAtRelativeTime(efm, 500).getValue(), 1e-9);
		// (1 kW + 3 kW) / 2 over 100 ms and 3 kW over 200 ms
		assertEquals((2.0 * 100 + 3.0 * 200) / 300, omc.getEnergyFlowInWattAverage(efm).getValue(), 1e-9);
		// As a step series each value holds until the next point, so at 50 ms the flow is still 1
		// kW, and the first segment counts with 1 kW in the average.
		efm.setStepSeries(true);
		assertEquals(1, omc.getEnergyFlowInWattForEnergyFlowMeasuredAtRelativeTime(efm, 50).getValue(), 1e-9);
		assertEquals((1.0 * 100 + 3.0 * 200) / 300, omc.getEnergyFlowInWattAverage(efm).getValue(), 1e-9);
		// A null series has no average.
		assertNull(omc.getEnergyFlowInWattAverage(null));
	}

}
