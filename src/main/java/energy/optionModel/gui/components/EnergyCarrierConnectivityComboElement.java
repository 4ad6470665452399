/*
 * Holds one pairing of energy carrier and connectivity, plus an optional cost function tag, as
 * listed by EnergyCarrierConnectivityComboBox. Its text starts with a marker column for the tag.
 * Equality ignores the tag, so a tagged entry equals an untagged one with the same pairing, and
 * list lookups such as DefaultComboBoxModel.getIndexOf find the existing entry for a freshly built
 * element.
 */
package energy.optionModel.gui.components;

import energy.optionModel.Connectivity;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.gui.components.EnergyCarrierConnectivityComboBox.CostFunctionType;

/**
 * Elemente für die Auswahl des Energie-Trägertyps und der Datenkonnektivität
 */
public class EnergyCarrierConnectivityComboElement {
	private EnergyCarrier energyCarrier;
	private Connectivity connectivity;
	private CostFunctionType costFunctionType;
	
	public EnergyCarrierConnectivityComboElement(EnergyCarrier energyCarrier, Connectivity connectivity, CostFunctionType costFunctionType) {
		this.energyCarrier = energyCarrier;
		this.connectivity = connectivity;
		this.costFunctionType = costFunctionType;
	}
	
	@Override
	public String toString() {
		String energyCarrierStr = energyCarrier.value();
		String connectivityStr = connectivity.value();
		
		// The marker column is a leading space followed by D, C or three spaces. A tagged entry
		// therefore gives " D  " plus carrier and connectivity joined by " - ", which is two
		// characters narrower than an untagged entry's prefix.
		String costModelDefinedStr = " ";

		//D = Datenreihe definiert
		//C = Kalkulation definiert
		if(this.getCostFunctionType() == null) {
			costModelDefinedStr += "   ";
			
		}else {
			// Only the two CostFunctionType constants exist, so each non-null tag appends exactly
			// one letter.
			switch(this.getCostFunctionType()) {
			case DataSeries:
				costModelDefinedStr += "D";
				break;
			case Calculation:
				costModelDefinedStr += "C";
				break;
			}
			
		}

		return costModelDefinedStr + "  " + energyCarrierStr + " - " + connectivityStr;
	}
	
	@Override
	public boolean equals(Object compObject) {
		boolean equal = false;
		
		if(compObject instanceof EnergyCarrierConnectivityComboElement) {
			EnergyCarrierConnectivityComboElement ecc = (EnergyCarrierConnectivityComboElement)compObject;
			// The non-short-circuit & on two booleans gives the same result as && here.
			if((ecc.getEnergyCarrier() == getEnergyCarrier()) & (ecc.getConnectivity() == getConnectivity())) {
				equal = true;
			}
		}
		
		return equal;
	}

	public EnergyCarrier getEnergyCarrier() {
		return energyCarrier;
	}

	public void setEnergyCarrier(EnergyCarrier energyCarrier) {
		this.energyCarrier = energyCarrier;
	}

	public Connectivity getConnectivity() {
		return connectivity;
	}

	public void setConnectivity(Connectivity connectivity) {
		this.connectivity = connectivity;
	}

	public CostFunctionType getCostFunctionType() {
		return costFunctionType;
	}
	
	public void setCostFunctionType(CostFunctionType costFunctionType) {
		this.costFunctionType = costFunctionType;
	}
}
