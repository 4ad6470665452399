/*
 * Holds the measured energy flows of one group tree node as a list of entries, each pairing an
 * EnergyFlowMeasured with its interface ID and energy carrier, together with the node's storage
 * loads and energy losses. EnergyFlowsMeasuredGroup fills it through addEnergyFlowMeasured and
 * then copies loads and losses onto it. The sum-up and result code read it back by carrier, or by
 * carrier and interface ID.
 */
package sollera.calculation;

import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyFlowMeasured;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class EnergyFlowsMeasuredGroupMember extends Vector<EnergyFlowMeasuredByInterfaceAndEnergyCarrier> {

	private static final long serialVersionUID = 8776609643836104489L;
	
	private HashMap<EnergyCarrier, EnergyAmount> storageLoads;
	private EnergyFlowMeasured energyLosses;
	
	public EnergyFlowsMeasuredGroupMember() {
		super();
	}
	
	/**
	 * Appends without checking for an existing entry, so the same carrier and interface can appear
	 * twice; lookups then only see the first one.
	 */
	public void addEnergyFlowMeasured(EnergyFlowMeasured efm, String interfaceID, EnergyCarrier energyCarrier) {
		this.add(new EnergyFlowMeasuredByInterfaceAndEnergyCarrier(efm, interfaceID, energyCarrier));
	}
	
	/**
	 * The carrier is matched by reference (==) and the interface ID by equals; returns the first
	 * matching flow in insertion order, or null when none matches.
	 */
	public EnergyFlowMeasured getEnergyFlowMeasuredByEnergyCarrierAndInterfaceID(EnergyCarrier energyCarrier, String interfaceID) {
		for (EnergyFlowMeasuredByInterfaceAndEnergyCarrier efByEcI : this) {
			if (efByEcI.getEnergyCarrier()==energyCarrier) {
				if (efByEcI.getInterfaceID().equals(interfaceID)) {
					return efByEcI.getEnergyFlowMeasured();
				}
			}
		}
		return null;
	}
	
	/**
	 * Collects every entry of the carrier in insertion order; an empty result is turned into null,
	 * so callers must check for null rather than for size.
	 */
	public ArrayList<EnergyFlowMeasuredByInterfaceAndEnergyCarrier> getEnergyFlowMeasuredByEnergyCarrier(EnergyCarrier energyCarrier) {
		ArrayList<EnergyFlowMeasuredByInterfaceAndEnergyCarrier> energyFlowsMeasured = new ArrayList<EnergyFlowMeasuredByInterfaceAndEnergyCarrier>();
		for (EnergyFlowMeasuredByInterfaceAndEnergyCarrier efByEcI : this) {
			if (efByEcI.getEnergyCarrier()==energyCarrier) {
				energyFlowsMeasured.add(efByEcI);
			}
		}
		if (energyFlowsMeasured.size()==0) {
			energyFlowsMeasured = null;
		}
		return energyFlowsMeasured;
	}

	/**
	 * Created lazily, so after setStorageLoads(null) the next call returns a new empty map.
	 */
	public HashMap<EnergyCarrier, EnergyAmount> getStorageLoads() {
		if (storageLoads==null) {
			storageLoads = new HashMap<EnergyCarrier, EnergyAmount>();
		}
		return storageLoads;
	}
	public void setStorageLoads(HashMap<EnergyCarrier, EnergyAmount> storageLoads) {
		this.storageLoads = storageLoads;
	}

	public EnergyFlowMeasured getEnergyLosses() {
		return energyLosses;
	}
	public void setEnergyLosses(EnergyFlowMeasured energyLosses) {
		this.energyLosses = energyLosses;
	}
	
}
