/*
 * Checks that a schedule is resampled into states at equal distances and that a failing
 * transformation gives no schedule. A schedule holds only its last state evaluation, and the
 * earlier ones are reached through parents. The helper builds each state with one interface, E1,
 * that carries cumulated energy and costs, and the costs are also set as the state's resulting
 * costs. The first test then walks the transformed chain backwards and checks the values
 * interpolated at each point.
 */
package energy.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import energy.optionModel.EnergyAmount;
import energy.optionModel.Schedule;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;
import energy.optionModel.TechnicalSystemStateEvaluation;

import org.junit.jupiter.api.Test;

/**
 * Transforms a schedule to equidistant states.
 */
public class ScheduleTransformerDiscreteTimeTest {

	/**
	 * The state ID is "S" followed by the global time. The same costs value goes into both the
	 * resulting costs and the interface's cumulated costs, so the test can check both against one
	 * expected number.
	 */
	private TechnicalSystemStateEvaluation createState(long globalTime, long stateTime, double energy, double costs, TechnicalSystemStateEvaluation parent) {
		TechnicalSystemStateEvaluation tsse = new TechnicalSystemStateEvaluation();
		tsse.setStateID("S" + globalTime);
		tsse.setGlobalTime(globalTime);
		tsse.setStateTime(stateTime);
		tsse.setResultingCosts(costs);
		UsageOfInterfaces uoi = new UsageOfInterfaces();
		uoi.setInterfaceID("E1");
		EnergyAmount energyAmount = new EnergyAmount();
		energyAmount.setValue(energy);
		uoi.setEnergyAmountCumulated(energyAmount);
		uoi.setCostsCumulated(costs);
		tsse.getUsageOfInterfaces().add(uoi);
		tsse.setParent(parent);
		return tsse;
	}

	@Test
	public void interpolatesCumulatedValuesAtEquidistantPoints() {
		// States at 0, 100 (energy 2, costs 4) and 300 (energy 6, costs 12).
		TechnicalSystemStateEvaluation s0 = createState(0, 0, 0, 0, null);
		TechnicalSystemStateEvaluation s1 = createState(100, 100, 2, 4, s0);
		TechnicalSystemStateEvaluation s2 = createState(300, 200, 6, 12, s1);
		Schedule schedule = new Schedule();
		schedule.setTechnicalSystemStateEvaluation(s2);

		// With 0 and 50 as arguments, the assertions below expect states at 0, 50, …, 300, which
		// is seven points over the source span.
		Schedule transformed = new ScheduleTransformerDiscreteTime(schedule, 0, 50).getTransformedSchedule();

		// Worked example for 150, which lies between 100 (energy 2) and 300 (energy 6): 50 of the
		// 200 units gives a quarter of the rise of 4, so 2 + 1 = 3. The source costs are always
		// twice the energy, so the expected costs are 2 * energies[i].
		double[] energies = { 0, 1, 2, 3, 4, 5, 6 };
		TechnicalSystemStateEvaluation tsse = transformed.getTechnicalSystemStateEvaluation();
		// The walk starts at the last state (300) and follows parents, so i counts down. Only the
		// first state has state time 0, and each later one spans 50.
		for (int i = 6; i >= 0; i--) {
			assertEquals(50L * i, tsse.getGlobalTime());
			assertEquals(i == 0 ? 0 : 50, tsse.getStateTime());
			UsageOfInterfaces uoi = tsse.getUsageOfInterfaces().get(0);
			assertEquals(energies[i], uoi.getEnergyAmountCumulated().getValue(), 1e-9);
			assertEquals(2 * energies[i], uoi.getCostsCumulated(), 1e-9);
			assertEquals(2 * energies[i], tsse.getResultingCosts(), 1e-9);
			tsse = tsse.getParent();
		}
		// After seven states the parent chain ends, so no extra state was added before 0.
		assertNull(tsse);
		// The source schedule is left as it was.
		assertEquals(s2, schedule.getTechnicalSystemStateEvaluation());
		assertEquals(6, s2.getUsageOfInterfaces().get(0).getEnergyAmountCumulated().getValue());
	}

	@Test
	public void givesNoScheduleWhenTheTransformationFails() {
		// The previous state lacks the interface E1 of the next one, and the second schedule has no states.
		TechnicalSystemStateEvaluation s0 = createState(0, 0, 0, 0, null);
		// With its interfaces cleared, the previous state no longer has the E1 that the next state
		// uses, and the transformation fails.
		s0.getUsageOfInterfaces().clear();
		Schedule schedule = new Schedule();
		schedule.setTechnicalSystemStateEvaluation(createState(100, 100, 2, 4, s0));
		assertNull(new ScheduleTransformerDiscreteTime(schedule, 0, 50).getTransformedSchedule());
		// One failing schedule in the list, along with an empty one, is enough for the whole list
		// result to be null.
		assertNull(new ScheduleTransformerDiscreteTime(java.util.List.of(schedule, new Schedule()), 0, 50).getTransformedScheduleList());
	}

}
