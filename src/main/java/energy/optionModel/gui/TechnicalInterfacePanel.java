/*
 * Edits the interfaces of the configuration selected in the controller's selection model. It has a
 * table whose rows are read live from that configuration and a details area for the selected
 * interface. A table selection writes the selected interface into the selection model. MainPanel
 * answers with showSelectedInterface or refreshInterfaces, which set the row, the carrier and
 * connectivity choice and, for a storage interface, copies of its capacity and current load.
 * Changes from the table, the combo box and the Apply button go straight into the model objects
 * and then notify observers with TechnicalInterfaceAdded or TechnicalInterfaceEdited.
 */
package energy.optionModel.gui;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.OptionModelNotification.Reason;
import energy.optionModel.Connectivity;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.StorageInterface;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;
import energy.optionModel.TimeUnit;
import energy.optionModel.gui.components.EnergyAmountPanel;
import energy.optionModel.gui.components.EnergyCarrierConnectivityComboBox;
import energy.optionModel.gui.components.EnergyCarrierConnectivityComboElement;
import energy.optionModel.gui.components.ImageCellRenderer;
import energy.optionModel.gui.components.JPopupMenueModal;
import energy.optionModel.gui.components.TableHeaderWithTooltips;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The view of the technical interfaces of the selected interface configuration: a table with ID,
 * description and icons for interface type, energy carrier and connectivity; below it the energy
 * carrier and connectivity of the selected interface and, for a storage interface, its capacity
 * and current load.
 */
public class TechnicalInterfacePanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = -6617129420470390815L;

	/**
	 * Columns 2 to 4 hold icons. getValueAt, isCellEditable and the renderer loop depend on this
	 * order.
	 */
	private static final String[] COLUMN_NAMES = { "ID", "Description", "Type", "Carrier", "Dir." };
	/**
	 * One tooltip per column, in the order of COLUMN_NAMES.
	 */
	private static final String[] COLUMN_TOOLTIPS = { "ID of the interface", "Description of the interface",
			"Technical or storage interface", "Energy carrier", "Connectivity: input or output" };

	private OptionModelController optionModelController;

	private JButton jButtonAddInterface;
	private JTable jTableInterfaces;
	private AbstractTableModel tableModelInterfaces;
	private EnergyCarrierConnectivityComboBox energyCarrierConnectivityComboBox;
	private EnergyAmountPanel energyAmountPanelCapacity;
	private EnergyAmountPanel energyAmountPanelCurrentLoad;
	private JButton jButtonApplyStorage;

	/**
	 * Creates the view.
	 * @param optionModelController the controller of the edited technical system
	 */
	public TechnicalInterfacePanel(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
		this.initialize();
	}

	private void initialize() {
		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelButtons.add(this.getJButtonAddInterface());

		// Labels sit in grid column 0 at rows 0 to 2, their editors in column 1 of the same rows,
		// and Apply in column 2.
		JPanel jPanelDetails = new JPanel(new GridBagLayout());
		jPanelDetails.setBorder(BorderFactory.createTitledBorder("Selected Interface"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 5, 2, 5);
		gbc.anchor = GridBagConstraints.WEST;
		jPanelDetails.add(new JLabel("Energy carrier and connectivity:"), gbc);
		gbc.gridy = 1;
		jPanelDetails.add(new JLabel("Storage capacity:"), gbc);
		gbc.gridy = 2;
		jPanelDetails.add(new JLabel("Current load:"), gbc);
		gbc.gridx = 1;
		gbc.gridy = 0;
		jPanelDetails.add(this.getEnergyCarrierConnectivityComboBox(), gbc);
		gbc.gridy = 1;
		jPanelDetails.add(this.getEnergyAmountPanelCapacity(), gbc);
		gbc.gridy = 2;
		jPanelDetails.add(this.getEnergyAmountPanelCurrentLoad(), gbc);
		// gridy is still 2, so Apply sits beside the current load. Its weightx takes all spare
		// width, and with the WEST anchor the other cells stay at the left.
		gbc.gridx = 2;
		gbc.weightx = 1.0;
		jPanelDetails.add(this.getJButtonApplyStorage(), gbc);

		this.setLayout(new BorderLayout());
		this.add(jPanelButtons, BorderLayout.NORTH);
		this.add(new JScrollPane(this.getJTableInterfaces()), BorderLayout.CENTER);
		this.add(jPanelDetails, BorderLayout.SOUTH);
	}

	private JButton getJButtonAddInterface() {
		if (jButtonAddInterface == null) {
			jButtonAddInterface = new JButton("Add Interface");
			jButtonAddInterface.addActionListener(this);
		}
		return jButtonAddInterface;
	}

	/**
	 * @return The table of the interfaces of the selected configuration; ID and description are edited in the table.
	 */
	public JTable getJTableInterfaces() {
		if (jTableInterfaces == null) {
			jTableInterfaces = new JTable(this.getTableModelInterfaces());
			jTableInterfaces.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jTableInterfaces.setTableHeader(new TableHeaderWithTooltips(jTableInterfaces.getColumnModel(), COLUMN_TOOLTIPS));
			// The icon columns get the image renderer and a narrow maximum width.
			for (int column = 2; column < COLUMN_NAMES.length; column++) {
				jTableInterfaces.getColumnModel().getColumn(column).setCellRenderer(new ImageCellRenderer());
				jTableInterfaces.getColumnModel().getColumn(column).setMaxWidth(60);
			}
			jTableInterfaces.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent lse) {
					int row = jTableInterfaces.getSelectedRow();
					// Events while adjusting and events with no row are skipped, and only a
					// different interface is written. So clearing or setting the row from code
					// does not change the selection model.
					if (lse.getValueIsAdjusting() == false && row >= 0) {
						TechnicalInterface ti = getInterfaces().get(row);
						if (ti != optionModelController.getSelectionModel().getSelectedTechnicalInterface()) {
							optionModelController.getSelectionModel().setSelectedTechnicalInterface(ti);
						}
					}
				}
			});
		}
		return jTableInterfaces;
	}

	private AbstractTableModel getTableModelInterfaces() {
		if (tableModelInterfaces == null) {
			tableModelInterfaces = new AbstractTableModel() {
				private static final long serialVersionUID = 5251378785287367049L;
				@Override
				public int getRowCount() {
					return getInterfaces().size();
				}
				@Override
				public int getColumnCount() {
					return COLUMN_NAMES.length;
				}
				@Override
				public String getColumnName(int column) {
					return COLUMN_NAMES[column];
				}
				@Override
				public Object getValueAt(int row, int column) {
					TechnicalInterface ti = getInterfaces().get(row);
					switch (column) {
					case 0:
						return ti.getInterfaceID();
					case 1:
						return ti.getDescription();
					case 2:
						// The type icon follows the runtime class of the interface.
						return getIcon(ti instanceof StorageInterface ? "Storage_Interface" : "Technical_Interface");
					case 3:
						// Spaces are removed from the carrier's value to form the image name. A
						// missing carrier or connectivity gives an empty icon.
						return getIcon(ti.getEnergyCarrier() == null ? null : "EnergyCarrier_" + ti.getEnergyCarrier().value().replace(" ", ""));
					default:
						return getIcon(ti.getConnectivity() == null ? null : "Connectivity_" + ti.getConnectivity().value());
					}
				}
				@Override
				public boolean isCellEditable(int row, int column) {
					// Only ID and description are edited in the table. Carrier and connectivity
					// change through the combo box.
					return column < 2;
				}
				@Override
				public void setValueAt(Object value, int row, int column) {
					TechnicalInterface ti = getInterfaces().get(row);
					if (column == 0) {
						ti.setInterfaceID((String) value);
					} else {
						ti.setDescription((String) value);
					}
					// MainPanel answers TechnicalInterfaceEdited with refreshInterfaces, which
					// refills the table and selects the row again.
					optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TechnicalInterfaceEdited, ti));
				}
			};
		}
		return tableModelInterfaces;
	}

	/**
	 * @return The icon of the image with the name, an empty icon for none (the renderer needs an ImageIcon).
	 */
	private static ImageIcon getIcon(String imageName) {
		// Appends .png to the name before the lookup.
		return imageName == null ? new ImageIcon() : GlobalInfo.getImageIcon(imageName + ".png");
	}

	/**
	 * @return The interfaces of the selected configuration, an empty list if none is selected.
	 */
	private List<TechnicalInterface> getInterfaces() {
		TechnicalInterfaceConfiguration tic = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
		// With no configuration this is a new empty Vector, so adding to it changes nothing.
		return tic == null ? new Vector<TechnicalInterface>() : tic.getTechnicalInterfaces();
	}

	/**
	 * @return The interface selected in the selection model, if it belongs to the selected configuration, else null.
	 */
	private TechnicalInterface getSelectedInterface() {
		TechnicalInterface ti = this.optionModelController.getSelectionModel().getSelectedTechnicalInterface();
		// An interface left selected from another configuration counts as none, which disables the
		// details area.
		return this.getInterfaces().contains(ti) ? ti : null;
	}

	/**
	 * @return The choice of energy carrier and connectivity of the selected interface.
	 */
	public EnergyCarrierConnectivityComboBox getEnergyCarrierConnectivityComboBox() {
		if (energyCarrierConnectivityComboBox == null) {
			energyCarrierConnectivityComboBox = new EnergyCarrierConnectivityComboBox();
			// When showSelectedInterface sets the item from code, any action this causes finds
			// carrier and connectivity equal in actionPerformed and sends no notification.
			energyCarrierConnectivityComboBox.addActionListener(this);
		}
		return energyCarrierConnectivityComboBox;
	}

	/**
	 * @return The editor of the storage capacity of the selected storage interface.
	 */
	public EnergyAmountPanel getEnergyAmountPanelCapacity() {
		if (energyAmountPanelCapacity == null) {
			energyAmountPanelCapacity = new EnergyAmountPanel();
		}
		return energyAmountPanelCapacity;
	}

	/**
	 * @return The editor of the current load of the selected storage interface.
	 */
	public EnergyAmountPanel getEnergyAmountPanelCurrentLoad() {
		if (energyAmountPanelCurrentLoad == null) {
			energyAmountPanelCurrentLoad = new EnergyAmountPanel();
		}
		return energyAmountPanelCurrentLoad;
	}

	/**
	 * @return The button that writes capacity and current load into the selected storage interface.
	 */
	public JButton getJButtonApplyStorage() {
		if (jButtonApplyStorage == null) {
			jButtonApplyStorage = new JButton("Apply");
			jButtonApplyStorage.setToolTipText("Apply capacity and current load");
			jButtonApplyStorage.addActionListener(this);
		}
		return jButtonApplyStorage;
	}

	/**
	 * Shows the interfaces of the selected configuration and the selected interface.
	 */
	public void refreshInterfaces() {
		TechnicalInterfaceConfiguration tic = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
		this.setBorder(BorderFactory.createTitledBorder(tic == null ? "No configuration selected" : "Interfaces of configuration '" + tic.getConfigID() + "'"));
		// Adding needs a configuration to add to.
		this.getJButtonAddInterface().setEnabled(tic != null);
		// Refilling drops the row selection, so showSelectedInterface must follow to select the
		// row again.
		this.getTableModelInterfaces().fireTableDataChanged();
		this.showSelectedInterface();
	}

	/**
	 * Selects the row of the interface selected in the selection model and shows its settings.
	 */
	public void showSelectedInterface() {
		TechnicalInterface ti = this.getSelectedInterface();
		MainPanel.selectRow(this.getJTableInterfaces(), this.getInterfaces().indexOf(ti));
		this.getEnergyCarrierConnectivityComboBox().setEnabled(ti != null);
		if (ti != null) {
			// Builds a new element from the interface's carrier and connectivity, with null as the
			// third argument.
			this.getEnergyCarrierConnectivityComboBox().setSelectedItem(new EnergyCarrierConnectivityComboElement(ti.getEnergyCarrier(), ti.getConnectivity(), null));
		}
		// instanceof is false for null, so with no selected interface the storage editors are
		// disabled too.
		boolean isStorage = ti instanceof StorageInterface;
		this.getEnergyAmountPanelCapacity().setEnabled(isStorage);
		this.getEnergyAmountPanelCurrentLoad().setEnabled(isStorage);
		this.getJButtonApplyStorage().setEnabled(isStorage);
		if (isStorage) {
			// The panels edit copies, so a value that is not a number leaves the model as it is.
			StorageInterface si = (StorageInterface) ti;
			// A storage interface with no capacity or load shows 0 kWh in that field.
			this.getEnergyAmountPanelCapacity().setEnergyAmmount(this.copyEnergyAmountOrZero(si.getCapacity()));
			this.getEnergyAmountPanelCurrentLoad().setEnergyAmmount(this.copyEnergyAmountOrZero(si.getCurrentLoad()));
		}
	}

	/**
	 * @return A copy of the energy amount, or 0 kWh for none.
	 */
	private EnergyAmount copyEnergyAmountOrZero(EnergyAmount energyAmount) {
		if (energyAmount != null) {
			return this.optionModelController.copyEnergyAmount(energyAmount);
		}
		// Only the SI prefix and time unit are set. The amount keeps its constructor default.
		EnergyAmount zero = new EnergyAmount();
		zero.setSIPrefix(EnergyUnitFactorPrefixSI.KILO_K_3);
		zero.setTimeUnit(TimeUnit.HOUR_H);
		return zero;
	}

	/**
	 * Asks for the kind of the new interface and adds it to the selected configuration.
	 */
	private void addInterface() {
		JButton jButtonTechnical = new JButton("Technical Interface");
		JButton jButtonStorage = new JButton("Storage Interface");
		// The modal popup blocks here until it closes. A null action source means no button was
		// chosen, and nothing is added.
		JPopupMenueModal popup = new JPopupMenueModal(SwingUtilities.getWindowAncestor(this));
		popup.add(jButtonTechnical);
		popup.add(jButtonStorage);
		popup.setLocationRelativeTo(this.getJButtonAddInterface());
		popup.setVisible(true);
		JButton choice = popup.getActionSource();
		popup.dispose();
		if (choice == null) return;

		TechnicalInterface ti;
		if (choice == jButtonStorage) {
			StorageInterface si = new StorageInterface();
			// Capacity and load get separate zero amounts, so they never share one object.
			si.setCapacity(this.copyEnergyAmountOrZero(null));
			si.setCurrentLoad(this.copyEnergyAmountOrZero(null));
			ti = si;
		} else {
			ti = new TechnicalInterface();
		}
		Vector<String> interfaceIDs = new Vector<String>();
		for (TechnicalInterface tiExisting : this.getInterfaces()) {
			interfaceIDs.add(tiExisting.getInterfaceID());
		}
		// With I1 and I3 present the new interface is I2.
		ti.setInterfaceID(MainPanel.createNewID("I", interfaceIDs));
		// A new interface always starts as an electricity input. The combo box changes this
		// afterwards.
		ti.setEnergyCarrier(EnergyCarrier.ELECTRICITY);
		ti.setConnectivity(Connectivity.INPUT);
		// Adds to the configuration's own list, since the button is only enabled while a
		// configuration is selected.
		this.getInterfaces().add(ti);
		this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TechnicalInterfaceAdded, ti));
		// Selecting the new interface shows it in the table and the details area.
		this.optionModelController.getSelectionModel().setSelectedTechnicalInterface(ti);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Read once for all three sources. The combo and Apply branches also check it, because
		// their events can arrive with no interface selected.
		TechnicalInterface ti = this.getSelectedInterface();
		if (ae.getSource() == this.getJButtonAddInterface()) {
			this.addInterface();
		} else if (ae.getSource() == this.getEnergyCarrierConnectivityComboBox() && ti != null) {
			EnergyCarrierConnectivityComboElement ecc = (EnergyCarrierConnectivityComboElement) this.getEnergyCarrierConnectivityComboBox().getSelectedItem();
			// Notifies only on a real change, so setting the item from code causes no
			// notification.
			if (ecc.getEnergyCarrier() != ti.getEnergyCarrier() || ecc.getConnectivity() != ti.getConnectivity()) {
				ti.setEnergyCarrier(ecc.getEnergyCarrier());
				ti.setConnectivity(ecc.getConnectivity());
				this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TechnicalInterfaceEdited, ti));
			}
		} else if (ae.getSource() == this.getJButtonApplyStorage() && ti instanceof StorageInterface) {
			StorageInterface si = (StorageInterface) ti;
			EnergyAmount capacity;
			EnergyAmount currentLoad;
			// Both values are read before either is written, so a value that is not a number in
			// either field leaves both unchanged in the model.
			try {
				capacity = this.getEnergyAmountPanelCapacity().getEnergyAmount();
				currentLoad = this.getEnergyAmountPanelCurrentLoad().getEnergyAmount();
			} catch (NumberFormatException nfe) {
				JOptionPane.showMessageDialog(this, "Capacity and current load must be numbers.", "Storage Interface " + si.getInterfaceID(), JOptionPane.WARNING_MESSAGE);
				return;
			}
			si.setCapacity(capacity);
			si.setCurrentLoad(currentLoad);
			this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(Reason.TechnicalInterfaceEdited, si));
		}
	}

}
