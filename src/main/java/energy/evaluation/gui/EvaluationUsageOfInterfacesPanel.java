/*
 * Fills a read-only four-column table with one row per interface of a state: its ID, its energy
 * carrier, its formatted energy flow and, when available, its formatted storage load. Both public
 * setters funnel into setUsage, which clears the table and rebuilds it. Passing only a list gives
 * no storage loads, while passing a state looks up each interface's storage load through the
 * controller. Without a controller the flow and load columns stay empty.
 */
package energy.evaluation.gui;

import energy.OptionModelController;
import energy.optionModel.TechnicalSystemState;
import energy.optionModel.TechnicalSystemState.StorageLoads;
import energy.optionModel.TechnicalSystemState.UsageOfInterfaces;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the energy flows and the storage loads of a technical system state in a table.
 */
public class EvaluationUsageOfInterfacesPanel extends JPanel {

	private static final long serialVersionUID = 6690612860390437117L;

	private OptionModelController optionModelController;
	private DefaultTableModel tableModel;
	private JTable jTableUsageOfInterfaces;

	/**
	 * Constructor of the panel.
	 * @param optionModelController the controller of the option model, may be null
	 * @param technicalSystemStatePanel the panel that shows the state
	 */
	public EvaluationUsageOfInterfacesPanel(OptionModelController optionModelController, TechnicalSystemStatePanel technicalSystemStatePanel) {
		this.optionModelController = optionModelController;
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createTitledBorder("Energy Flows and Storage Loads"));
		this.add(new JScrollPane(getJTableUsageOfInterfaces()), BorderLayout.CENTER);
	}

	/**
	 * @return The table of the energy flows and storage loads.
	 */
	public JTable getJTableUsageOfInterfaces() {
		if (jTableUsageOfInterfaces == null) {
			// Starts with zero rows, and every cell refuses editing, so the table only displays
			// values.
			tableModel = new DefaultTableModel(new String[] { "Interface", "Energy Carrier", "Energy Flow", "Storage Load" }, 0) {
				private static final long serialVersionUID = -3403262335766127401L;
				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			jTableUsageOfInterfaces = new JTable(tableModel);
		}
		return jTableUsageOfInterfaces;
	}

	/**
	 * Shows the energy flows of the list without storage loads; null clears the table.
	 * @param usageOfInterfaces the energy flows of a state
	 */
	public void setUsageOfInterfaces(List<UsageOfInterfaces> usageOfInterfaces) {
		this.setUsage(usageOfInterfaces, null);
	}

	/**
	 * Shows the energy flows and the storage loads of the state.
	 * @param technicalSystemState the state
	 */
	public void setTechnicalSystemState(TechnicalSystemState technicalSystemState) {
		// The state must not be null; its own usage list drives the rows.
		this.setUsage(technicalSystemState.getUsageOfInterfaces(), technicalSystemState);
	}

	private void setUsage(List<UsageOfInterfaces> usageOfInterfaces, TechnicalSystemState technicalSystemState) {
		// Makes sure tableModel exists before it is used.
		getJTableUsageOfInterfaces();
		// Clearing comes before the null check, so a null list leaves an empty table.
		tableModel.setRowCount(0);
		if (usageOfInterfaces == null) return;
		for (UsageOfInterfaces uoi : usageOfInterfaces) {
			String storageLoad = "";
			// A storage load needs both the state and the controller; an interface without storage
			// loads shows an empty cell.
			if (technicalSystemState != null && optionModelController != null) {
				StorageLoads storageLoads = optionModelController.getStorageLoads(technicalSystemState, uoi.getInterfaceID());
				if (storageLoads != null) {
					storageLoad = optionModelController.getDisplayTextForEnergyAmount(storageLoads.getStorageLoad(), 5);
				}
			}
			String energyFlow = optionModelController == null ? "" : optionModelController.getDisplayTextForAbstractEnergyFlowInWatt(uoi.getEnergyFlow(), true);
			// A missing energy carrier shows as empty instead of failing on value().
			String energyCarrier = uoi.getEnergyCarrier() == null ? "" : uoi.getEnergyCarrier().value();
			tableModel.addRow(new Object[] { uoi.getInterfaceID(), energyCarrier, energyFlow, storageLoad });
		}
	}

}
