/*
 * Renders an ImageIcon cell centered with selection-aware colours and chooses a tooltip from the
 * icon's file name. The name is the text after the last slash in the icon's toString, matched
 * case-insensitively against a fixed set of connectivity, energy carrier and interface image
 * names; any other name clears the tooltip.
 */
package energy.optionModel.gui.components;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ImageCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, 
			Object value, 
			boolean isSelected, 
			boolean hasFocus, 
			int row, 
			int column) {
		if (isSelected) {
			setBackground(table.getSelectionBackground());
			setForeground(table.getSelectionForeground());
		} else {
			setBackground(table.getBackground());
			setForeground(table.getForeground());
		}
		
		// A value that is not an ImageIcon throws ClassCastException, and a null value passes the
		// cast but fails at value.toString below.
		ImageIcon icon = (ImageIcon)value;
		setHorizontalAlignment(SwingConstants.CENTER);
		setIcon(icon);
		
		// ImageIcon.toString returns the icon's description, which for an icon built from a URL is
		// that URL, so a path ending in "/Connectivity_Input.png" yields the tooltip
		// "Connectivity: Input".
		String path = value.toString();
		String[] parts = path.split("/");
		String filename = parts[parts.length -1]; //Last element of path
		if(filename.equalsIgnoreCase("Connectivity_Input.png")) {
			setToolTipText("Connectivity: Input");
		} else if(filename.equalsIgnoreCase("Connectivity_Output.png")) {
			setToolTipText("Connectivity: Output");
		} else if(filename.equalsIgnoreCase("Connectivity_Undirected.png")) {
			setToolTipText("Connectivity: Undirected");
		} else if(filename.equalsIgnoreCase("EnergyCarrier_Electricity.png")) {
			setToolTipText("Energy Carrier: Electricity");
		} else if(filename.equalsIgnoreCase("EnergyCarrier_Heat.png")) {
			setToolTipText("Energy Carrier: Heat");
		} else if(filename.equalsIgnoreCase("EnergyCarrier_NaturalGas.png")) {
			setToolTipText("Energy Carrier: Natural Gas");
		} else if(filename.equalsIgnoreCase("Storage_Interface.png")) {
			setToolTipText("Storage Interface");
		} else if(filename.equalsIgnoreCase("Technical_Interface.png")) {
			setToolTipText("Technical Interface");
		} else {
			// The tooltip is cleared because this one renderer instance is reused for every cell,
			// and an earlier cell's tooltip would otherwise stay.
			setToolTipText(null);
		}
			
		return this;
	}
	
}
