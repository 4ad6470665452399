/*
 * Round-trips schedule lists through ScheduleController and ScheduleList_StorageHandler.
 * createSchedule, also used by ScheduleProgramTest, builds each schedule as a chain of state
 * evaluations linked through parents from the final state back to the first. assertChain walks
 * that chain backwards. The tests cover both file suffixes, change tracking around saving and
 * after editing a loaded list, a failing save, and a serialized list holding a class outside the
 * model.
 */
package energy.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.schedule.persistence.ScheduleList_StorageHandler;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saves and loads schedule lists through the ScheduleController.
 */
public class ScheduleControllerTest {

	@TempDir
	Path tempDir;

	/**
	 * @return A schedule whose final state has a parent chain of the given number of states.
	 */
	public static Schedule createSchedule(String strategyClass, int states) {
		// For states = 3 the chain is S0 (global time 1000, state time 0, costs 0), S1 (2000,
		// 1000, 1) and S2 (3000, 1000, 2). The schedule holds S2, whose parent is S1. With states
		// = 0 the schedule holds null.
		Schedule schedule = new Schedule();
		schedule.setStrategyClass(strategyClass);
		TechnicalSystemStateEvaluation parent = null;
		for (int i = 0; i < states; i++) {
			TechnicalSystemStateEvaluation tsse = new TechnicalSystemStateEvaluation();
			tsse.setConfigID("IC");
			tsse.setStateID("S" + i);
			tsse.setGlobalTime(1000L * (i + 1));
			tsse.setStateTime(i == 0 ? 0 : 1000);
			tsse.setResultingCosts(i);
			tsse.setParent(parent);
			parent = tsse;
		}
		schedule.setTechnicalSystemStateEvaluation(parent);
		return schedule;
	}

	private void assertChain(Schedule schedule, int states) {
		// The flat state list must be empty, so the parent chain is the form that remains after
		// saving or loading.
		assertTrue(schedule.getTechnicalSystemStateList().isEmpty());
		TechnicalSystemStateEvaluation tsse = schedule.getTechnicalSystemStateEvaluation();
		for (int i = states - 1; i >= 0; i--) {
			assertEquals("S" + i, tsse.getStateID());
			assertEquals(1000L * (i + 1), tsse.getGlobalTime());
			tsse = tsse.getParent();
		}
		// S0 has no parent, so the walk must reach null after exactly the given number of states.
		assertNull(tsse);
	}

	@Test
	public void savesAndLoadsScheduleListsAsXmlAndSom() {
		for (String suffix : new String[] { "xml", "som" }) {
			ScheduleController scWriter = new ScheduleController();
			scWriter.getScheduleList().getSchedules().add(createSchedule("a.StrategyA", 3));
			// The non-ASCII strategy name checks that the encoding survives both formats.
			scWriter.getScheduleList().getSchedules().add(createSchedule("b.Strategy\u00c4", 3));
			assertTrue(scWriter.hasScheduleListChanged());
			File file = tempDir.resolve("schedules." + suffix).toFile();
			scWriter.setCurrentFile(file);
			assertTrue(scWriter.saveScheduleList());
			assertFalse(scWriter.hasScheduleListChanged());
			// Saving as XML converts to the list form and back.
			assertChain(scWriter.getScheduleList().getSchedules().get(0), 3);

			ScheduleController scReader = new ScheduleController();
			scReader.loadScheduleList(file);
			ScheduleList loaded = scReader.getScheduleList();
			assertFalse(scReader.hasScheduleListChanged(), suffix);
			assertEquals(2, loaded.getSchedules().size(), suffix);
			assertEquals("b.Strategy\u00c4", loaded.getSchedules().get(1).getStrategyClass());
			assertChain(loaded.getSchedules().get(0), 3);
			assertChain(loaded.getSchedules().get(1), 3);
			assertEquals(file, scReader.getCurrentFile());

			// Editing a value inside a loaded schedule must count as a change.
			loaded.getSchedules().get(0).getTechnicalSystemStateEvaluation().setResultingCosts(42);
			assertTrue(scReader.hasScheduleListChanged(), suffix);
		}
	}

	@Test
	public void keepsTheListChangedWhenSavingFails() {
		ScheduleController sc = new ScheduleController();
		sc.getScheduleList().getSchedules().add(createSchedule("a.StrategyA", 2));
		// The "missing" directory is never created, so writing fails and the list must stay marked
		// as changed.
		sc.setCurrentFile(tempDir.resolve("missing").resolve("schedules.xml").toFile());
		assertFalse(sc.saveScheduleList());
		assertTrue(sc.hasScheduleListChanged());
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void refusesSerializedScheduleListsHoldingForeignClasses() {
		ScheduleList_StorageHandler slsh = new ScheduleList_StorageHandler();
		ScheduleList scheduleList = new ScheduleList();
		((List) scheduleList.getSchedules()).add(new File("foreign"));
		File file = tempDir.resolve("foreign.som").toFile();
		assertTrue(slsh.saveScheduleAsFile(file, scheduleList));
		assertNull(slsh.loadScheduleListFromFile(file));
		assertNull(slsh.getScheduleListFromBase64String(slsh.getScheduleListAsBase64String(scheduleList)));
	}

}
