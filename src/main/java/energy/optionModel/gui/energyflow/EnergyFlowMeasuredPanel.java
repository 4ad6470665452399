/*
 * Edits the measurement list of an EnergyFlowMeasured. A table of the measurements sits above the
 * shared chart in a split pane, and tool bar elements let the user enter a point in time and a
 * value, add it, or remove selected rows. The table model reads the flow's list directly, so every
 * change to that list is followed by fireTableDataChanged and by selecting the flow, which makes
 * the chart redraw. addMeasurement stores points in time in milliseconds and keeps them in
 * ascending order. The flow passed in must be an EnergyFlowMeasured, as every access casts it.
 */
package energy.optionModel.gui.energyflow;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.UnitConverter;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.EnergyMeasurement;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TimeUnit;
import energy.optionModel.gui.common.KeyAdapter4Numbers;
import energy.optionModel.gui.components.MeasurementRenderer;
import energy.optionModel.gui.components.SIPrefixComboBox;
import energy.optionModel.gui.components.TimeUnitComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

/**
 * The panel of a measured energy flow: the table of its measurements, with the point in time
 * relative to the start of the state and the energy flow, above its chart. The elements to add a
 * measurement and to remove the selected ones are shown in the tool bar while its frame is active.
 */
public class EnergyFlowMeasuredPanel extends EnergyFlowAbstractBasePanel implements ActionListener {

	private static final long serialVersionUID = 4471530373700905315L;

	private JSplitPane jSplitPane;
	private JTable jTableMeasurements;
	private MeasurementTableModel measurementTableModel;

	private Vector<JComponent> customToolBarElements;
	private JTextField jTextFieldTime;
	private TimeUnitComboBox timeUnitComboBox;
	private JTextField jTextFieldValue;
	private SIPrefixComboBox siPrefixComboBox;
	private JButton jButtonAdd;
	private JButton jButtonRemove;

	/**
	 * Creates the panel.
	 * 
	 * @param optionModelController the controller of the option model
	 * @param state the state
	 * @param technicalInterface the interface
	 * @param energyFlow the measured energy flow, an {@link EnergyFlowMeasured}
	 */
	public EnergyFlowMeasuredPanel(OptionModelController optionModelController, State state, TechnicalInterface technicalInterface, AbstractEnergyFlow energyFlow) {
		super(optionModelController, state, technicalInterface, energyFlow);
		this.setLayout(new BorderLayout());
		this.add(this.getJSplitPane(), BorderLayout.CENTER);
		this.getEnergyFlowChart().setEnergyFlow(state, technicalInterface, energyFlow);
	}

	private List<EnergyMeasurement> getMeasurements() {
		// All reads and edits go through this list, so the table shows exactly what add and remove
		// changed.
		return ((EnergyFlowMeasured) this.energyFlow).getMeasurments();
	}

	private JSplitPane getJSplitPane() {
		if (jSplitPane == null) {
			jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(this.getJTableMeasurements()),
					this.getEnergyFlowChartPanel(this.technicalInterface, this.getEnergyFlowChart()));
			// The table gets 40% of any extra height and the chart 60%.
			jSplitPane.setResizeWeight(0.4);
			jSplitPane.setBorder(null);
		}
		return jSplitPane;
	}

	/**
	 * The table model: one row per measurement, which is the value of every column, as the
	 * {@link MeasurementRenderer} needs it.
	 */
	private class MeasurementTableModel extends AbstractTableModel {

		private static final long serialVersionUID = -1244447018000722036L;

		private final String[] columnNames = { "Time", "Energy Flow" };

		@Override
		public int getRowCount() {
			// The count is read live from the flow's list, but the table only repaints after
			// fireTableDataChanged.
			return getMeasurements().size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			// The column index is ignored; the renderer picks what each column shows from the
			// measurement.
			return getMeasurements().get(row);
		}
	}

	private MeasurementTableModel getMeasurementTableModel() {
		if (measurementTableModel == null) {
			measurementTableModel = new MeasurementTableModel();
		}
		return measurementTableModel;
	}

	/**
	 * Returns the table of the measurements.
	 * 
	 * @return The table.
	 */
	public JTable getJTableMeasurements() {
		if (jTableMeasurements == null) {
			jTableMeasurements = new JTable(this.getMeasurementTableModel());
			// The renderer is registered for Object, the column class AbstractTableModel reports
			// by default, so it renders both columns.
			jTableMeasurements.setDefaultRenderer(Object.class, new MeasurementRenderer(this.optionModelController));
			// Columns stay in place, matching the fixed order of columnNames.
			jTableMeasurements.getTableHeader().setReorderingAllowed(false);
			jTableMeasurements.setFillsViewportHeight(true);
			jTableMeasurements.setPreferredScrollableViewportSize(new Dimension(200, 80));
		}
		return jTableMeasurements;
	}

	/**
	 * @return The elements to enter and add a measurement and to remove the selected ones.
	 */
	@Override
	public Vector<JComponent> getCustomToolBarElements() {
		if (customToolBarElements == null) {
			customToolBarElements = new Vector<JComponent>();
			// Built once and reused, so entered texts and chosen units stay when the frame is
			// activated again.
			customToolBarElements.add(this.createJLabel("Time: "));
			customToolBarElements.add(this.getJTextFieldTime());
			customToolBarElements.add(this.getTimeUnitComboBox());
			customToolBarElements.add(this.createJLabel("  Energy Flow: "));
			customToolBarElements.add(this.getJTextFieldValue());
			customToolBarElements.add(this.getSIPrefixComboBox());
			customToolBarElements.add(this.createJLabel("W  "));
			customToolBarElements.add(this.getJButtonAdd());
			customToolBarElements.add(this.getJButtonRemove());
		}
		return customToolBarElements;
	}

	private JLabel createJLabel(String text) {
		JLabel jLabel = new JLabel(text);
		jLabel.setFont(new Font("Dialog", Font.BOLD, 12));
		return jLabel;
	}

	private JTextField createJTextFieldNumber() {
		JTextField jTextField = new JTextField();
		// Preferred, minimum and maximum size are all 70 x 26, so the tool bar layout neither
		// stretches nor squeezes the fields.
		jTextField.setPreferredSize(new Dimension(70, 26));
		jTextField.setMinimumSize(new Dimension(70, 26));
		jTextField.setMaximumSize(new Dimension(70, 26));
		jTextField.addKeyListener(new KeyAdapter4Numbers(true));
		return jTextField;
	}

	private JTextField getJTextFieldTime() {
		if (jTextFieldTime == null) {
			jTextFieldTime = this.createJTextFieldNumber();
			jTextFieldTime.setToolTipText("The point in time, relative to the start of the state");
		}
		return jTextFieldTime;
	}

	private TimeUnitComboBox getTimeUnitComboBox() {
		if (timeUnitComboBox == null) {
			timeUnitComboBox = new TimeUnitComboBox();
			timeUnitComboBox.setMaximumSize(new Dimension(55, 26));
			// The unit that the table shows the points in time in.
			timeUnitComboBox.setTimeUnit(this.state.getFormatTimeUnit() == null ? TimeUnit.MILLISECOND_MS : this.state.getFormatTimeUnit());
		}
		return timeUnitComboBox;
	}

	private JTextField getJTextFieldValue() {
		if (jTextFieldValue == null) {
			jTextFieldValue = this.createJTextFieldNumber();
			// Enter in the value field adds the measurement like the Add button; the time field
			// has no such listener.
			jTextFieldValue.addActionListener(this);
		}
		return jTextFieldValue;
	}

	private SIPrefixComboBox getSIPrefixComboBox() {
		if (siPrefixComboBox == null) {
			siPrefixComboBox = new SIPrefixComboBox();
			siPrefixComboBox.setMaximumSize(new Dimension(50, 26));
		}
		return siPrefixComboBox;
	}

	private JButton getJButtonAdd() {
		if (jButtonAdd == null) {
			jButtonAdd = new JButton("Add", GlobalInfo.getImageIcon("ListPlus.png"));
			jButtonAdd.setToolTipText("Add the measurement");
			jButtonAdd.addActionListener(this);
		}
		return jButtonAdd;
	}

	private JButton getJButtonRemove() {
		if (jButtonRemove == null) {
			jButtonRemove = new JButton("Remove", GlobalInfo.getImageIcon("ListMinus.png"));
			jButtonRemove.setToolTipText("Remove the selected measurements");
			jButtonRemove.addActionListener(this);
		}
		return jButtonRemove;
	}

	/**
	 * Adds the measurement entered in the tool bar, behind those with the same or an earlier point
	 * in time, and notifies the controller. Texts that are no number add nothing; empty ones are 0.
	 */
	private void addMeasurement() {
		double time;
		double value;
		try {
			// Both texts are parsed before anything is built, so a single unparsable text beeps
			// and adds nothing.
			time = this.getJTextFieldTime().getText().isEmpty() ? 0.0 : Double.parseDouble(this.getJTextFieldTime().getText());
			value = this.getJTextFieldValue().getText().isEmpty() ? 0.0 : Double.parseDouble(this.getJTextFieldValue().getText());
		} catch (NumberFormatException nfe) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		EnergyMeasurement energyMeasurement = new EnergyMeasurement();
		// The time is scaled by the milliseconds in one unit of the chosen time unit, then
		// rounded. For example, 1.5 in a unit of 1000 ms is stored as 1500.
		energyMeasurement.setPointInTime(Math.round(time * UnitConverter.convertDurationToMilliseconds(1, this.getTimeUnitComboBox().getTimeUnit())));
		EnergyFlowInWatt energyFlowInWatt = new EnergyFlowInWatt();
		energyFlowInWatt.setValue(value);
		energyFlowInWatt.setSIPrefix(this.getSIPrefixComboBox().getEnergyUnitFactorPrefixSI());
		energyMeasurement.setEnergyFlow(energyFlowInWatt);

		int index = 0;
		// A linear search finds the first later measurement. With times 0, 1000, 1000 and 2000, a
		// new 1000 gets index 3, behind the equal ones, so the list stays ascending and equal
		// times keep their insertion order.
		while (index < this.getMeasurements().size() && this.getMeasurements().get(index).getPointInTime() <= energyMeasurement.getPointInTime()) {
			index++;
		}
		this.getMeasurements().add(index, energyMeasurement);
		// The list was changed directly, so the table has to be told; selecting the flow
		// afterwards lets the chart redraw.
		this.getMeasurementTableModel().fireTableDataChanged();
		this.optionModelController.getSelectionModel().setSelectedEnergyFlow(this.energyFlow);
	}

	/**
	 * Removes the measurements selected in the table and notifies the controller.
	 */
	private void removeSelectedMeasurements() {
		int[] selectedRows = this.getJTableMeasurements().getSelectedRows();
		// With no rows selected, nothing is removed and nothing is notified.
		if (selectedRows.length == 0) return;
		// JTable returns the selected rows in ascending order, so removing from the highest index
		// down keeps the lower indices valid. No row sorter is set here, so view rows equal list
		// indices.
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			this.getMeasurements().remove(selectedRows[i]);
		}
		this.getMeasurementTableModel().fireTableDataChanged();
		this.optionModelController.getSelectionModel().setSelectedEnergyFlow(this.energyFlow);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonAdd() || ae.getSource() == this.getJTextFieldValue()) {
			this.addMeasurement();
		} else if (ae.getSource() == this.getJButtonRemove()) {
			this.removeSelectedMeasurements();
		}
	}

	/**
	 * Nothing to show anew: the panel's elements are the only editors of its flow and the chart
	 * observes the controller itself.
	 */
	@Override
	public void update(Observable observable, Object notification) {
	}

}
