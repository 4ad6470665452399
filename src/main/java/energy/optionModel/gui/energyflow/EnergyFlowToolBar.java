/*
 * Builds a tool bar with two rows. The first is a fixed row with the flow type label and combo
 * box. The second is a nested tool bar whose content addCustomToolBarElements replaces each time
 * it is called. The first row starts disabled and is switched with setMainToolBarElementsEnabled.
 * Callers attach their own listener to the combo box through getComboBoxFlowTypeSelection. They
 * can first drop every listener with removeAllActionListenerOfComboBoxFlowTypeSelection, so that a
 * type change reaches only the newly attached one.
 */
package energy.optionModel.gui.energyflow;

import energy.SelectionModel.EnergyFlowType;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;

/**
 * The tool bar of the {@link EnergyFlowBaseDesktop}: the combo box to choose the energy flow type
 * of the active internal frame and, in a row below it, the custom elements of that frame's panel,
 * so that they get the whole width of the desktop.
 */
public class EnergyFlowToolBar extends JToolBar {

	private static final long serialVersionUID = 6427790431962530551L;

	private JLabel jLabelFlowType;
	private JComboBox<EnergyFlowType> comboBoxFlowTypeSelection;

	private JToolBar customElementsRow;

	/**
	 * Creates the tool bar; the flow type combo box stays disabled until a frame is activated.
	 */
	public EnergyFlowToolBar() {
		super();
		this.initialize();
	}

	private void initialize() {
		this.setFloatable(false);
		// The vertical BoxLayout stacks the two rows, and each row takes the full width of the
		// tool bar.
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		Box mainElementsRow = Box.createHorizontalBox();
		mainElementsRow.add(this.getJLabelFlowType());
		mainElementsRow.add(this.getComboBoxFlowTypeSelection());
		// The glue takes up the spare width, so the label and combo box stay at the left edge.
		mainElementsRow.add(Box.createHorizontalGlue());
		this.customElementsRow = new JToolBar();
		this.customElementsRow.setFloatable(false);
		// Without this the nested tool bar would draw its own border inside this one.
		this.customElementsRow.setBorder(null);
		this.add(mainElementsRow);
		this.add(this.customElementsRow);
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
			// Setting the maximum size as well keeps the row's BoxLayout from stretching the combo
			// box over the free width.
			comboBoxFlowTypeSelection.setMaximumSize(new Dimension(110, 26));
		}
		return comboBoxFlowTypeSelection;
	}

	/**
	 * Removes every action listener of the flow type combo box.
	 */
	public void removeAllActionListenerOfComboBoxFlowTypeSelection() {
		// getActionListeners returns an array, so removing listeners inside the loop does not
		// disturb the iteration.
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

	/**
	 * Shows the given elements below the main elements, in place of the elements of the last call.
	 * 
	 * @param newCustomToolBarElements the elements to show, null or empty for none
	 */
	public void addCustomToolBarElements(Vector<JComponent> newCustomToolBarElements) {
		this.customElementsRow.removeAll();
		if (newCustomToolBarElements != null) {
			for (JComponent component : newCustomToolBarElements) {
				this.customElementsRow.add(component);
			}
		}
		// Trailing glue keeps the custom elements at the left. revalidate and repaint are needed
		// because the components changed after the last layout.
		this.customElementsRow.add(Box.createHorizontalGlue());
		this.revalidate();
		this.repaint();
	}

}
