package sollera.calculation;

import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlowMeasured;

/**
 * This class combines an {@link EnergyFlowMeasured} with the interface ID and
 * the energy carrier it belongs to.
 * 
 */

public class EnergyFlowMeasuredByInterfaceAndEnergyCarrier {
	
/**
 * This is a plain holder. Nothing is validated, so any of the three values may be null, and all of
 * them can be changed later through the setters.
 */
private EnergyFlowMeasured energyFlowMeasured;
private String interfaceID;
private EnergyCarrier energyCarrier;
	
	/**
	 * Instantiates a new energy flow measured by interface and energy carrier.
	 *
	 * @param energyFlowMeasured the energy flow measured
	 * @param interfaceID the interface ID
	 * @param energyCarrier the energy carrier
	 */
	public EnergyFlowMeasuredByInterfaceAndEnergyCarrier(EnergyFlowMeasured energyFlowMeasured, String interfaceID, EnergyCarrier energyCarrier) {
		// The constructor assigns the values through the public setters, so a subclass that
		// overrides a setter also changes how the object is built.
		this.setEnergyFlowMeasured(energyFlowMeasured);
		this.setInterfaceID(interfaceID);
		this.setEnergyCarrier(energyCarrier);
	}

	/**
	 * Energy flow measured.
	 *
	 * @return the energy flow measured
	 */
	public EnergyFlowMeasured getEnergyFlowMeasured() {
		return energyFlowMeasured;
	}
	
	/**
	 * Energy flow measured.
	 *
	 * @param energyFlowMeasured the energy flow measured
	 */
	public void setEnergyFlowMeasured(EnergyFlowMeasured energyFlowMeasured) {
		this.energyFlowMeasured = energyFlowMeasured;
	}
	
	/**
	 * Interface ID.
	 *
	 * @return the interface ID
	 */
	public String getInterfaceID() {
		return interfaceID;
	}
	
	/**
	 * Interface ID.
	 *
	 * @param interfaceID the interface ID
	 */
	public void setInterfaceID(String interfaceID) {
		this.interfaceID = interfaceID;
	}
	
	/**
	 * Energy carrier.
	 *
	 * @return the energy carrier
	 */
	public EnergyCarrier getEnergyCarrier() {
		return energyCarrier;
	}
	
	/**
	 * Energy carrier.
	 *
	 * @param energyCarrier the energy carrier
	 */
	public void setEnergyCarrier(EnergyCarrier energyCarrier) {
		this.energyCarrier = energyCarrier;
	}

}
