/*
 * Shows a placeholder for an interface whose state holds no energy flow yet. The constructor hands
 * its arguments to the base panel and then fills a BorderLayout with one centred label. The panel
 * gives no tool bar elements and ignores observer notifications, so while it is active the
 * desktop's tool bar shows only its flow type combo box.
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
import javax.swing.SwingConstants;

/**
 * The panel for an interface that has no energy flow in the state yet: it asks the user to choose
 * a type with the flow type combo box of the tool bar.
 */
public class EnergyFlowSelectionPanel extends EnergyFlowAbstractBasePanel {

	private static final long serialVersionUID = -6229786473893301893L;

	private JLabel jLabelSelectType;

	/**
	 * Creates the panel.
	 * 
	 * @param optionModelController the controller of the option model
	 * @param state the state
	 * @param technicalInterface the interface
	 * @param energyFlow the energy flow, null as there is none yet
	 */
	public EnergyFlowSelectionPanel(OptionModelController optionModelController, State state, TechnicalInterface technicalInterface, AbstractEnergyFlow energyFlow) {
		super(optionModelController, state, technicalInterface, energyFlow);
		this.setLayout(new BorderLayout());
		this.add(this.getJLabelSelectType(), BorderLayout.CENTER);
	}

	private JLabel getJLabelSelectType() {
		if (jLabelSelectType == null) {
			// The HTML wrapper lets the label break its text at the br tag and centre both lines;
			// plain label text would stay on one line.
			jLabelSelectType = new JLabel("<html><center>No energy flow is defined for this interface.<br>"
					+ "Click here and choose a type in the tool bar's 'Energy Flow Type' box.</center></html>", SwingConstants.CENTER);
			jLabelSelectType.setFont(new Font("Dialog", Font.PLAIN, 12));
		}
		return jLabelSelectType;
	}

	/**
	 * @return null, as there is nothing to edit.
	 */
	@Override
	public Vector<JComponent> getCustomToolBarElements() {
		// EnergyFlowToolBar.addCustomToolBarElements accepts null and then just clears its custom
		// row, so null is enough here.
		return null;
	}

	/**
	 * Nothing to show anew: the panel holds no flow.
	 */
	@Override
	public void update(Observable observable, Object notification) {
	}

}
