/*
 * Edits a general EnergyFlow, whose value is either a fixed EnergyFlowInWatt or an
 * EnergyFlowInWattCalculated. The radio buttons, value field and SI prefix box are built lazily
 * and handed to the tool bar through getCustomToolBarElements. Their events reach actionPerformed
 * or the focus listener, which write into the flow and then select it in the selection model. That
 * selection is what makes the chart redraw, so every edit must end with it. The flow passed in
 * must be an EnergyFlow, as every access casts it.
 */
package energy.optionModel.gui.energyflow;

import energy.OptionModelController;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowInWatt;
import energy.optionModel.EnergyFlowInWattCalculated;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.gui.common.KeyAdapter4Numbers;
import energy.optionModel.gui.components.SIPrefixComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Observable;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The panel of a general energy flow ({@link EnergyFlow}): a fixed value in watt with an SI
 * prefix, or a value calculated by the calculation of the technical system. The panel shows the
 * chart; its editing elements are shown in the tool bar while its frame is active.
 */
public class EnergyFlowGeneralPanel extends EnergyFlowAbstractBasePanel implements ActionListener {

	private static final long serialVersionUID = -1790398993386962416L;

	/**
	 * Built once, so the tool bar receives the same vector and components on every activation and
	 * their state survives switching frames.
	 */
	private Vector<JComponent> customToolBarElements;
	private JRadioButton jRadioButtonFixed;
	private JRadioButton jRadioButtonCalculated;
	private JTextField jTextFieldValue;
	private SIPrefixComboBox siPrefixComboBox;
	private JLabel jLabelUnit;

	/**
	 * Creates the panel.
	 * 
	 * @param optionModelController the controller of the option model
	 * @param state the state
	 * @param technicalInterface the interface
	 * @param energyFlow the general energy flow, an {@link EnergyFlow}
	 */
	public EnergyFlowGeneralPanel(OptionModelController optionModelController, State state, TechnicalInterface technicalInterface, AbstractEnergyFlow energyFlow) {
		super(optionModelController, state, technicalInterface, energyFlow);
		this.setLayout(new BorderLayout());
		this.add(this.getEnergyFlowChartPanel(technicalInterface, this.getEnergyFlowChart()), BorderLayout.CENTER);
		this.getEnergyFlowChart().setEnergyFlow(state, technicalInterface, energyFlow);
		// Greys out value, prefix and unit when the flow is calculated. This call also creates
		// those components, which read their initial content from the flow.
		this.setValueElementsEnabled(this.getJRadioButtonFixed().isSelected());
	}

	private EnergyFlow getGeneralEnergyFlow() {
		return (EnergyFlow) this.energyFlow;
	}

	/**
	 * @return The elements to choose a fixed or calculated flow and to edit the fixed value.
	 */
	@Override
	public Vector<JComponent> getCustomToolBarElements() {
		if (customToolBarElements == null) {
			customToolBarElements = new Vector<JComponent>();
			customToolBarElements.add(this.getJRadioButtonFixed());
			customToolBarElements.add(this.getJTextFieldValue());
			customToolBarElements.add(this.getSIPrefixComboBox());
			customToolBarElements.add(this.getJLabelUnit());
			customToolBarElements.add(this.getJRadioButtonCalculated());
			// The group makes the two buttons exclusive; it is built here together with the list,
			// only once.
			ButtonGroup buttonGroup = new ButtonGroup();
			buttonGroup.add(this.getJRadioButtonFixed());
			buttonGroup.add(this.getJRadioButtonCalculated());
		}
		return customToolBarElements;
	}

	private JRadioButton getJRadioButtonFixed() {
		if (jRadioButtonFixed == null) {
			jRadioButtonFixed = new JRadioButton("Fixed Value:");
			jRadioButtonFixed.setFont(new Font("Dialog", Font.BOLD, 12));
			// Fixed is selected for every flow that is not calculated, including one that has no
			// value yet.
			jRadioButtonFixed.setSelected(this.getGeneralEnergyFlow().getEnergyFlow() instanceof EnergyFlowInWattCalculated == false);
			jRadioButtonFixed.addActionListener(this);
		}
		return jRadioButtonFixed;
	}

	private JRadioButton getJRadioButtonCalculated() {
		if (jRadioButtonCalculated == null) {
			jRadioButtonCalculated = new JRadioButton("Calculated");
			jRadioButtonCalculated.setFont(new Font("Dialog", Font.BOLD, 12));
			jRadioButtonCalculated.setToolTipText("The value comes from the calculation that the technical system names");
			jRadioButtonCalculated.setSelected(this.getGeneralEnergyFlow().getEnergyFlow() instanceof EnergyFlowInWattCalculated);
			jRadioButtonCalculated.addActionListener(this);
		}
		return jRadioButtonCalculated;
	}

	private JTextField getJTextFieldValue() {
		if (jTextFieldValue == null) {
			jTextFieldValue = new JTextField();
			jTextFieldValue.setPreferredSize(new Dimension(70, 26));
			jTextFieldValue.setMaximumSize(new Dimension(70, 26));
			jTextFieldValue.addKeyListener(new KeyAdapter4Numbers(true));
			// The field is assigned before this call, so the getter used inside setTextFieldValue
			// returns it instead of recursing.
			this.setTextFieldValue();
			// Enter writes the value at once. Losing focus writes it too, so a typed value is kept
			// when another element is clicked.
			jTextFieldValue.addActionListener(this);
			jTextFieldValue.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent fe) {
					setFixedValue();
				}
			});
		}
		return jTextFieldValue;
	}

	private SIPrefixComboBox getSIPrefixComboBox() {
		if (siPrefixComboBox == null) {
			siPrefixComboBox = new SIPrefixComboBox();
			siPrefixComboBox.setMaximumSize(new Dimension(50, 26));
			// Only a fixed value has a prefix to show; for a calculated flow the box keeps its
			// default.
			if (this.getGeneralEnergyFlow().getEnergyFlow() instanceof EnergyFlowInWatt) {
				siPrefixComboBox.setEnergyUnitFactorPrefixSI(((EnergyFlowInWatt) this.getGeneralEnergyFlow().getEnergyFlow()).getSIPrefix());
			}
			// The listener is added after the initial prefix is set, so filling the box does not
			// write back into the flow.
			siPrefixComboBox.addActionListener(this);
		}
		return siPrefixComboBox;
	}

	private JLabel getJLabelUnit() {
		if (jLabelUnit == null) {
			jLabelUnit = new JLabel("W  ");
			jLabelUnit.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return jLabelUnit;
	}

	/**
	 * Shows the fixed value of the flow in the text field, an empty text if it has none.
	 */
	private void setTextFieldValue() {
		if (this.getGeneralEnergyFlow().getEnergyFlow() instanceof EnergyFlowInWatt) {
			// The double is shown through Double.toString, so 1500 appears as "1500.0".
			this.getJTextFieldValue().setText(((Double) ((EnergyFlowInWatt) this.getGeneralEnergyFlow().getEnergyFlow()).getValue()).toString());
		} else {
			this.getJTextFieldValue().setText("");
		}
	}

	private void setValueElementsEnabled(boolean enabled) {
		this.getJTextFieldValue().setEnabled(enabled);
		this.getSIPrefixComboBox().setEnabled(enabled);
		this.getJLabelUnit().setEnabled(enabled);
	}

	/**
	 * Writes the value and the SI prefix into the fixed value of the flow, which is created if the
	 * flow has none, and notifies the controller. A text that is no number leaves the flow as it
	 * was and is replaced by its value; an empty text is 0.
	 */
	private void setFixedValue() {
		// While Calculated is chosen the field is disabled and nothing is written, not even on
		// focus loss.
		if (this.getJRadioButtonFixed().isSelected() == false) return;

		double value = 0.0;
		try {
			if (this.getJTextFieldValue().getText().isEmpty() == false) {
				value = Double.parseDouble(this.getJTextFieldValue().getText());
			}
		} catch (NumberFormatException nfe) {
			// An unparsable text such as "1,5" is replaced by the flow's current value (or
			// emptied), and nothing is selected, so the chart keeps its drawing.
			this.setTextFieldValue();
			return;
		}
		if (this.getGeneralEnergyFlow().getEnergyFlow() instanceof EnergyFlowInWatt == false) {
			// Coming from a calculated flow, a new fixed object replaces the calculated one;
			// otherwise the existing object is updated in place.
			this.getGeneralEnergyFlow().setEnergyFlow(new EnergyFlowInWatt());
		}
		EnergyFlowInWatt energyFlowInWatt = (EnergyFlowInWatt) this.getGeneralEnergyFlow().getEnergyFlow();
		energyFlowInWatt.setValue(value);
		energyFlowInWatt.setSIPrefix(this.getSIPrefixComboBox().getEnergyUnitFactorPrefixSI());
		// Selecting the flow notifies the controller's observers, and the chart redraws because
		// the selected object is its flow.
		this.optionModelController.getSelectionModel().setSelectedEnergyFlow(this.energyFlow);
	}

	/**
	 * Makes the flow a calculated one and notifies the controller.
	 */
	private void setCalculatedValue() {
		// Nothing happens when the flow is already calculated, so choosing Calculated twice
		// notifies only once.
		if (this.getGeneralEnergyFlow().getEnergyFlow() instanceof EnergyFlowInWattCalculated == false) {
			this.getGeneralEnergyFlow().setEnergyFlow(new EnergyFlowInWattCalculated());
			// Empties the value field, since a calculated flow has no fixed value. Switching back
			// to Fixed then writes 0 with the box's prefix.
			this.setTextFieldValue();
			this.optionModelController.getSelectionModel().setSelectedEnergyFlow(this.energyFlow);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJRadioButtonCalculated()) {
			this.setValueElementsEnabled(false);
			this.setCalculatedValue();
		} else if (ae.getSource() == this.getJRadioButtonFixed()) {
			// Choosing Fixed writes the field's text at once, so the flow stops being calculated
			// even before a value is typed.
			this.setValueElementsEnabled(true);
			this.setFixedValue();
		} else if (ae.getSource() == this.getJTextFieldValue() || ae.getSource() == this.getSIPrefixComboBox()) {
			this.setFixedValue();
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
