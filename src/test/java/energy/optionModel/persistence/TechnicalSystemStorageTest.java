/*
 * Round-trips technical systems through OptionModelController and TechnicalSystem_StorageHandler,
 * checking both the loaded content and the controller's change tracking. createTechnicalSystem
 * builds one fixed system. assertTechnicalSystem checks subtypes, order and nested values in the
 * loaded copy. The same system goes through XML, EOM and Base64, and a tampered copy checks that
 * serialized data holding a class outside the model is refused.
 */
package energy.optionModel.persistence;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import energy.OptionModelController;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.State;
import energy.optionModel.StorageInterface;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TechnicalSystem;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saves and loads technical systems through the controller and the storage handler.
 */
public class TechnicalSystemStorageTest {

	@TempDir
	Path tempDir;

	/**
	 * @return A technical system with one interface configuration, two states and two interfaces.
	 */
	static TechnicalSystem createTechnicalSystem() {
		// Traced: configuration IC1 holds the electrical interface E1 and the heat storage H1,
		// with capacity 10 and a kilo prefix. It also holds state On, with a flow of 2 kilo on E1,
		// and state Off, with 0.
		TechnicalSystem ts = new TechnicalSystem();
		ts.setSystemID("Heat Pump");
		TechnicalInterfaceConfiguration tic = new TechnicalInterfaceConfiguration();
		tic.setConfigID("IC1");
		TechnicalInterface ti = new TechnicalInterface();
		ti.setInterfaceID("E1");
		ti.setEnergyCarrier(EnergyCarrier.ELECTRICITY);
		StorageInterface si = new StorageInterface();
		si.setInterfaceID("H1");
		si.setEnergyCarrier(EnergyCarrier.HEAT);
		EnergyAmount capacity = new EnergyAmount();
		capacity.setValue(10);
		capacity.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
		si.setCapacity(capacity);
		tic.getTechnicalInterfaces().add(ti);
		tic.getTechnicalInterfaces().add(si);
		for (String stateID : new String[] { "On", "Off" }) {
			State state = new State();
			state.setStateID(stateID);
			EnergyFlow energyFlow = new EnergyFlow();
			energyFlow.setInterfaceID("E1");
			EnergyFlowInWatt efiw = new EnergyFlowInWatt();
			efiw.setValue(stateID.equals("On") ? 2 : 0);
			efiw.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
			energyFlow.setEnergyFlow(efiw);
			state.getEnergyFlows().add(energyFlow);
			tic.getSystemStates().add(state);
		}
		ts.getInterfaceConfigurations().add(tic);
		return ts;
	}

	private void assertTechnicalSystem(TechnicalSystem ts) {
		TechnicalInterfaceConfiguration tic = ts.getInterfaceConfigurations().get(0);
		assertEquals("IC1", tic.getConfigID());
		assertEquals(2, tic.getTechnicalInterfaces().size());
		// The cast requires that entry 1 is still a StorageInterface, not just a
		// TechnicalInterface.
		StorageInterface si = (StorageInterface) tic.getTechnicalInterfaces().get(1);
		assertEquals(10, si.getCapacity().getValue());
		assertEquals(EnergyCarrier.HEAT, si.getEnergyCarrier());
		assertEquals("Off", tic.getSystemStates().get(1).getStateID());
		// State 0 is On, so its single flow must read back as 2.
		EnergyFlow energyFlow = (EnergyFlow) tic.getSystemStates().get(0).getEnergyFlows().get(0);
		assertEquals(2, ((EnergyFlowInWatt) energyFlow.getEnergyFlow()).getValue());
	}

	@Test
	public void savesAndLoadsTechnicalSystemsAsXmlEomAndBase64() {
		for (String suffix : new String[] { "xml", "eom" }) {
			OptionModelController omcWriter = new OptionModelController();
			omcWriter.setTechnicalSystem(createTechnicalSystem());
			// The non-ASCII characters check that the description keeps its encoding in both
			// formats.
			omcWriter.getTechnicalSystem().setSystemDescription("W\u00e4rmepumpe, 2 \u00b0C");
			// A newly set system counts as changed until it is saved.
			assertTrue(omcWriter.hasTechnicalSystemChanged());
			File file = tempDir.resolve("system." + suffix).toFile();
			omcWriter.setCurrentFile(file);
			assertTrue(omcWriter.saveTechnicalSystem(null));
			assertFalse(omcWriter.hasTechnicalSystemChanged());

			OptionModelController omcReader = new OptionModelController();
			omcReader.loadTechnicalSystem(file, null);
			assertEquals("Heat Pump", omcReader.getTechnicalSystem().getSystemID());
			assertEquals("W\u00e4rmepumpe, 2 \u00b0C", omcReader.getTechnicalSystem().getSystemDescription());
			assertTechnicalSystem(omcReader.getTechnicalSystem());
			assertEquals(file, omcReader.getCurrentFile());
			// A loaded system starts unchanged and remembers the file it came from.
			assertFalse(omcReader.hasTechnicalSystemChanged());
			// The initial selection is the first configuration and its first state.
			assertEquals("On", omcReader.getSelectionModel().getSelectedState().getStateID());
		}

		TechnicalSystem_StorageHandler tssh = new TechnicalSystem_StorageHandler();
		// The Base64 path bypasses the controller, so only the content is checked.
		String base64 = tssh.getTechnicalSystemAsBase64String(createTechnicalSystem());
		assertTechnicalSystem(tssh.getTechnicalSystemFromBase64String(base64));
	}

	@Test
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void refusesSerializedModelsHoldingForeignClasses() {
		TechnicalSystem_StorageHandler tssh = new TechnicalSystem_StorageHandler();
		TechnicalSystem ts = createTechnicalSystem();
		((List) ts.getInterfaceConfigurations()).add(new File("foreign"));
		File file = tempDir.resolve("foreign.eom").toFile();
		// Writing succeeds; only reading back, from the file or from the Base64 string, returns
		// null.
		assertTrue(tssh.saveModelAsFile(file, ts));
		assertNull(tssh.loadModelFromFile(file));
		assertNull(tssh.getTechnicalSystemFromBase64String(tssh.getTechnicalSystemAsBase64String(ts)));
	}

}
