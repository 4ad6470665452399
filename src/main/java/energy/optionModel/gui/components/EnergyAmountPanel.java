/*
 * Edits an EnergyAmount through one row of controls: a numeric text field, an SI prefix combo box,
 * a fixed bold "W" label and a time unit combo box. setEnergyAmmount copies an amount's value,
 * prefix and time unit into the controls and keeps the object. getEnergyAmount writes the controls
 * back into that same object, or into a new EnergyAmount if none was set, and returns it. The
 * combo boxes start at kilo and hour until an amount is set, and setEnabled passes its state on to
 * all four child controls.
 */
package energy.optionModel.gui.components;

import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.TimeUnit;
import energy.optionModel.gui.common.KeyAdapter4Numbers;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel to edit an EnergyAmmount object
 *
 */
public class EnergyAmountPanel extends JPanel {
	
	private static final long serialVersionUID = 3759785959777895777L;

	/**
	 * Object that getEnergyAmount modifies and returns; it is either set by setEnergyAmmount or
	 * created lazily, so repeated calls return the same instance.
	 */
	private EnergyAmount energyAmount;
	
	private JTextField textFieldValue;
	private SIPrefixComboBox siPrefixComboBox;
	private JLabel lblNewLabelUnit;
	private TimeUnitComboBox timeUnitComboBox;
	
	public EnergyAmountPanel() {
		super();
		
		initialize();
	}
	
	public void setEnergyAmmount(EnergyAmount energy4FlowOverTime) {
		this.energyAmount = energy4FlowOverTime;
		
		// Boxing to Double gives Java's double text format, for example 1500.0 rather than 1500.
		this.getTextFieldValue().setText(((Double)energy4FlowOverTime.getValue()).toString());
		this.getEnergyUnitFactorPrefixSIComboBox().setEnergyUnitFactorPrefixSI(energy4FlowOverTime.getSIPrefix());
		this.getTimeUnitComboBox().setTimeUnit(energy4FlowOverTime.getTimeUnit());
	}
	
	public EnergyAmount getEnergyAmount() {
		if(this.energyAmount == null) {
			this.energyAmount = new EnergyAmount();
		}
		// An empty field yields 0.0; any other text that Double.parseDouble cannot read, such as
		// "1,5", throws NumberFormatException out of this method.
		Double dbl = 0.0;
		if(getTextFieldValue().getText().equals("") == false) {
			dbl = Double.parseDouble(getTextFieldValue().getText());
		}
		energyAmount.setValue(dbl);
		energyAmount.setSIPrefix(getEnergyUnitFactorPrefixSIComboBox().getEnergyUnitFactorPrefixSI());
		energyAmount.setTimeUnit(getTimeUnitComboBox().getTimeUnit());
		
		return energyAmount;
	}
	
	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Four component columns plus a trailing weight entry of Double.MIN_VALUE; components
		// occupy only row 0.
		gridBagLayout.columnWidths = new int[5];
		gridBagLayout.rowHeights = new int[2];
		gridBagLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		this.setLayout(gridBagLayout);
		
		GridBagConstraints gbc_textFieldValue = new GridBagConstraints();
		gbc_textFieldValue.insets = new Insets(0, 0, 0, 5);
		gbc_textFieldValue.anchor = GridBagConstraints.WEST;
		gbc_textFieldValue.gridx = 0;
		gbc_textFieldValue.gridy = 0;
		add(getTextFieldValue(), gbc_textFieldValue);
		
		GridBagConstraints gbc_siPrefixComboBox = new GridBagConstraints();
		gbc_siPrefixComboBox.gridx = 1;
		gbc_siPrefixComboBox.gridy = 0;
		gbc_siPrefixComboBox.anchor = GridBagConstraints.EAST;
		add(getEnergyUnitFactorPrefixSIComboBox(), gbc_siPrefixComboBox);
		
		GridBagConstraints gbc_lblNewLabelUnit = new GridBagConstraints();
		gbc_lblNewLabelUnit.gridx = 2;
		gbc_lblNewLabelUnit.gridy = 0;
		add(getLblNewLabelUnit(), gbc_lblNewLabelUnit);
		
		GridBagConstraints gbc_timeUnitComboBox = new GridBagConstraints();
		gbc_timeUnitComboBox.anchor = GridBagConstraints.WEST;
		// No gridx or gridy is set here, so the RELATIVE defaults place the time unit box after
		// the previously added unit label.
		add(getTimeUnitComboBox(), gbc_timeUnitComboBox);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		this.getTextFieldValue().setEnabled(enabled);
		this.getEnergyUnitFactorPrefixSIComboBox().setEnabled(enabled);
		this.getLblNewLabelUnit().setEnabled(enabled);
		this.getTimeUnitComboBox().setEnabled(enabled);
	}

	private JTextField getTextFieldValue() {
		if(textFieldValue == null) {
			textFieldValue = new JTextField();
			// Preferred and minimum sizes of 50 by 26 pixels keep the field from collapsing when
			// GridBagLayout falls back to minimum sizes.
			textFieldValue.setPreferredSize(new Dimension(50, 26));
			textFieldValue.setMinimumSize(new Dimension(50, 26));
			textFieldValue.setColumns(10);
			textFieldValue.addKeyListener(new KeyAdapter4Numbers(true));
		}
		return textFieldValue;
	}
	private SIPrefixComboBox getEnergyUnitFactorPrefixSIComboBox() {
		if(siPrefixComboBox == null) {
			siPrefixComboBox = new SIPrefixComboBox();
			// Defaults to kilo, which together with the label and the hour default reads as kW h
			// until setEnergyAmmount overrides both.
			siPrefixComboBox.setEnergyUnitFactorPrefixSI(EnergyUnitFactorPrefixSI.KILO_K_3);
		}
		return siPrefixComboBox;
	}
	private JLabel getLblNewLabelUnit() {
		if(lblNewLabelUnit == null) {
			lblNewLabelUnit = new JLabel("W");
			lblNewLabelUnit.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return lblNewLabelUnit;
	}
	private TimeUnitComboBox getTimeUnitComboBox() {
		if(timeUnitComboBox == null) {
			timeUnitComboBox = new TimeUnitComboBox();
			timeUnitComboBox.setTimeUnit(TimeUnit.HOUR_H);
		}
		return timeUnitComboBox;
	}
}
