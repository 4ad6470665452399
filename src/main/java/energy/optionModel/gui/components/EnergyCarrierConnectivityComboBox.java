/*
 * Lists one entry for every pairing of an EnergyCarrier with a Connectivity other than UNDIRECTED,
 * built once in the constructor. setCostFunctionDefined tags the matching entry with the kind of
 * cost function a cost model setting holds, so that entry's text gains a D or C marker.
 * resetCostFunctionDefined clears the tag on every entry. Both methods revalidate and repaint
 * because the text changes without the model firing change events.
 */
package energy.optionModel.gui.components;

import energy.optionModel.Connectivity;
import energy.optionModel.CostFunction;
import energy.optionModel.CostFunctionCalculated;
import energy.optionModel.CostModel;
import energy.optionModel.EnergyCarrier;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/**
 * JComboBox für die Auswahl des Energie-Trägertyps und der Datenkonnektivität
 */
public class EnergyCarrierConnectivityComboBox extends JComboBox<EnergyCarrierConnectivityComboElement> {
	
	private static final long serialVersionUID = -2683859924490586404L;

	/**
	 * Kind of cost function an entry is tagged with: DataSeries for a CostFunction and Calculation
	 * for a CostFunctionCalculated.
	 */
	public enum CostFunctionType {
		DataSeries,
		Calculation,
	}
	
	public EnergyCarrierConnectivityComboBox() {
		fillModel();
	}
	
	/**
	 * Datenmodell für die Auswahl des Energie-Trägertyps und der Datenkonnektivität
	 */
	private void fillModel() {
		DefaultComboBoxModel<EnergyCarrierConnectivityComboElement> model = (DefaultComboBoxModel<EnergyCarrierConnectivityComboElement>) this.getModel();

		for(EnergyCarrier energyCarrier: EnergyCarrier.values()) {
			for(Connectivity connectivity: Connectivity.values()) {
				if(connectivity != Connectivity.UNDIRECTED) {
					EnergyCarrierConnectivityComboElement ecc = new EnergyCarrierConnectivityComboElement(energyCarrier, connectivity, null);
					model.addElement(ecc);
				}
			}
		}
	}

	public void setCostFunctionDefined(CostModel.CostFunctions cfSetting) {
		DefaultComboBoxModel<EnergyCarrierConnectivityComboElement> model = (DefaultComboBoxModel<EnergyCarrierConnectivityComboElement>) this.getModel();
		for(int i = 0; i < model.getSize(); i++) {
			EnergyCarrierConnectivityComboElement ecc = model.getElementAt(i);
			
			// A setting without a cost function leaves every entry untouched; a match needs the
			// same carrier and a connectivity equal to the setting's direction.
			if((cfSetting.getCostFunction() != null) && (ecc.getEnergyCarrier() == cfSetting.getEnergyCarrier()) && (ecc.getConnectivity() == cfSetting.getDirection())){
				// Tags accumulate across calls, because entries that don't match are not cleared
				// here; only resetCostFunctionDefined removes them.
				if(cfSetting.getCostFunction() instanceof CostFunction) {
					ecc.setCostFunctionType(CostFunctionType.DataSeries);
				} else if(cfSetting.getCostFunction() instanceof CostFunctionCalculated) {
					ecc.setCostFunctionType(CostFunctionType.Calculation);
				}
			}
		}
		// The elements are changed in place, so the model fires no event, and the combo box is
		// refreshed by hand to show the new text.
		this.validate();
		this.repaint();
	}

	public void resetCostFunctionDefined() {
		for(int i = 0; i < this.getModel().getSize(); i++) {
			EnergyCarrierConnectivityComboElement ecc = this.getModel().getElementAt(i);
			
			ecc.setCostFunctionType(null);			
		}
		this.validate();
		this.repaint();
	}
}
