/*
 * Panel for a dynamic flow. Above the chart it names the calculation class of the technical
 * system, and it offers no tool bar elements. The chart is given the flow once in the constructor
 * and from then on redraws itself from controller notifications.
 */
package energy.optionModel.gui.energyflow;

import energy.OptionModelController;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The panel of a dynamic energy flow. Such a flow has no settings of its own: its values come from
 * the calculation that the technical system names, so the panel shows the chart and that name.
 */
public class EnergyFlowDynamicPanel extends EnergyFlowAbstractBasePanel {

	private static final long serialVersionUID = 3914808069380211622L;

	private JLabel jLabelCalculation;

	/**
	 * Creates the panel.
	 * 
	 * @param optionModelController the controller of the option model
	 * @param state the state
	 * @param technicalInterface the interface
	 * @param energyFlow the dynamic energy flow
	 */
	public EnergyFlowDynamicPanel(OptionModelController optionModelController, State state, TechnicalInterface technicalInterface, AbstractEnergyFlow energyFlow) {
		super(optionModelController, state, technicalInterface, energyFlow);
		this.setLayout(new BorderLayout());
		this.add(this.getJLabelCalculation(), BorderLayout.NORTH);
		// The chart panel is added before the chart gets its flow; the first drawing happens in
		// setEnergyFlow.
		this.add(this.getEnergyFlowChartPanel(technicalInterface, this.getEnergyFlowChart()), BorderLayout.CENTER);
		this.getEnergyFlowChart().setEnergyFlow(state, technicalInterface, energyFlow);
	}

	private JLabel getJLabelCalculation() {
		if (jLabelCalculation == null) {
			String calculationClass = this.optionModelController.getTechnicalSystem().getCalculationClass();
			// The text is fixed when the label is first built, so a calculation class named later
			// is not shown by this panel.
			if (calculationClass == null || calculationClass.isEmpty()) {
				jLabelCalculation = new JLabel("The technical system names no calculation for its values.");
			} else {
				jLabelCalculation = new JLabel("Values from " + calculationClass);
			}
			jLabelCalculation.setFont(new Font("Dialog", Font.PLAIN, 11));
		}
		return jLabelCalculation;
	}

	/**
	 * @return null, as a dynamic flow has no settings.
	 */
	@Override
	public Vector<JComponent> getCustomToolBarElements() {
		return null;
	}

	/**
	 * Nothing to show anew: the chart observes the controller itself.
	 */
	@Override
	public void update(Observable observable, Object notification) {
	}

}
