package energy.optionModel.gui.energyflow;

import energy.SelectionModel.EnergyFlowType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * The tool bar of the {@link EnergyFlowBaseDesktop}: the combo box to choose the energy flow type
 * of the active internal frame, followed by the custom elements of that frame's panel.
 */
public class EnergyFlowToolBar extends JToolBar {

	private static final long serialVersionUID = 6427790431962530551L;

	private JLabel jLabelFlowType;
	private JComboBox<EnergyFlowType> comboBoxFlowTypeSelection;

	/**
	 * The elements added by the last call of addCustomToolBarElements, with their separator.
	 */
	private Vector<JComponent> customToolBarElements;

	/**
	 * Creates the tool bar; the flow type combo box stays disabled until a frame is activated.
	 */
	public EnergyFlowToolBar() {
		super();
		this.initialize();
	}

	private void initialize() {
		this.setFloatable(false);
		this.add(this.getJLabelFlowType());
		this.add(this.getComboBoxFlowTypeSelection());
		this.setMainToolBarElementsEnabled(false);
	}

	private JLabel getJLabelFlowType() {
		if (jLabelFlowType == null) {
			jLabelFlowType = new JLabel("Energy Flow Type: ");
			jLabelFlowType.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return jLabelFlowType;
	}

	/**
	 * Returns the combo box for the energy flow type, which the active internal frame listens to.
	 * 
	 * @return The combo box with the types Select, General, Dynamic and Measured.
	 */
	public JComboBox<EnergyFlowType> getComboBoxFlowTypeSelection() {
		if (comboBoxFlowTypeSelection == null) {
			comboBoxFlowTypeSelection = new JComboBox<EnergyFlowType>(EnergyFlowType.values());
			comboBoxFlowTypeSelection.setFont(new Font("Dialog", Font.BOLD, 12));
			comboBoxFlowTypeSelection.setToolTipText("The type of the energy flow of the active frame");
			comboBoxFlowTypeSelection.setPreferredSize(new Dimension(110, 26));
			comboBoxFlowTypeSelection.setMaximumSize(new Dimension(110, 26));
		}
		return comboBoxFlowTypeSelection;
	}

	/**
	 * Removes every action listener of the flow type combo box.
	 */
	public void removeAllActionListenerOfComboBoxFlowTypeSelection() {
		for (ActionListener actionListener : this.getComboBoxFlowTypeSelection().getActionListeners()) {
			this.getComboBoxFlowTypeSelection().removeActionListener(actionListener);
		}
	}

	/**
	 * Enables or disables the elements that the tool bar always shows.
	 * 
	 * @param enabled true to enable them
	 */
	public void setMainToolBarElementsEnabled(boolean enabled) {
		this.getJLabelFlowType().setEnabled(enabled);
		this.getComboBoxFlowTypeSelection().setEnabled(enabled);
	}

	private Vector<JComponent> getCustomToolBarElements() {
		if (customToolBarElements == null) {
			customToolBarElements = new Vector<JComponent>();
		}
		return customToolBarElements;
	}

	/**
	 * Shows the given elements behind the main elements, in place of the elements of the last call.
	 * 
	 * @param newCustomToolBarElements the elements to show, null or empty for none
	 */
	public void addCustomToolBarElements(Vector<JComponent> newCustomToolBarElements) {
		for (JComponent component : this.getCustomToolBarElements()) {
			this.remove(component);
		}
		this.getCustomToolBarElements().clear();

		if (newCustomToolBarElements != null && newCustomToolBarElements.isEmpty() == false) {
			this.getCustomToolBarElements().add(new JToolBar.Separator());
			this.getCustomToolBarElements().addAll(newCustomToolBarElements);
			for (JComponent component : this.getCustomToolBarElements()) {
				this.add(component);
			}
		}
		this.revalidate();
		this.repaint();
	}

}
