package sollera.gui;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.GroupMember;
import energy.optionModel.ScheduleList;
import energy.optionModel.TechnicalSystem;
import energy.schedule.ScheduleController;

import sollera.GroupColumn;
import sollera.GroupController;
import sollera.GroupTreeNodeObject;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This class handles the showing of a {@link GroupMember} as a row in the 
 * {@link GroupMemberTableSelection}.
 * 
 */
public class GroupMemberTableRowRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 2093209087871L;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent displayComponent = null;
		
		// --- Get the table row value ------------------------------------
		GroupTreeNodeObject gtno = (GroupTreeNodeObject) table.getValueAt(row, 0);
		// Column 0 of every row holds its GroupTreeNodeObject and the other cells are null, so the
		// row's member type decides how any column of that row is drawn.
		switch (gtno.getGroupMemberType()) {
		case TechnicalSystem:
			displayComponent = this.getDisplayComponentForTechnicalSystem(gtno, value, isSelected, hasFocus, row, column);
			break;
		case TechnicalSystemSchedule:
			displayComponent = this.getDisplayComponentForTechnicalSystemSchedule(gtno, value, isSelected, hasFocus, row, column);
			break;
		case TechnicalSystemGroup: 
			displayComponent = this.getDisplayComponentForTechnicalSystemGroup(gtno, value, isSelected, hasFocus, row, column);
			break;
		} // end: switch - GroupTreeNodeType
		
		// --- In case of errors, show just a label -----------------------
		if (displayComponent==null) {
			if (value==null) {
				displayComponent = new JLabel();
			} else {
				displayComponent = new JLabel(value.toString());
			}
		}
		
		// --- Do the nice colors -----------------------------------------
		GlobalInfo.setTableCellColors(table, displayComponent, isSelected, hasFocus, row);
		// Colors are applied after every path, including the fallback label, so all cells of a row
		// share the same selection and focus coloring.
		return displayComponent;
	}
	
	/**
	 * Returns the display component for the specified {@link TechnicalSystem} object.
	 *
	 * @param gtno The group tree node object to get the display component for
	 * @param value The value of the column
	 * @param isSelected the is selected
	 * @param hasFocus the has focus
	 * @param row the row
	 * @param column the column
	 * @return the display component for technical system
	 */
	private JComponent getDisplayComponentForTechnicalSystem(GroupTreeNodeObject gtno, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent displayComponent = null;
		GroupMember gm = gtno.getGroupMember();
		OptionModelController omc = gtno.getGroupMemberOptionModelController();
		TechnicalSystem ts = omc.getTechnicalSystem();
		switch(GroupColumn.getGroupColumnByIndex(column)) {
		case NETWORK_ID:
			displayComponent = this.getJLabel(gm.getNetworkID());
			break;
		case SYSTEM_ID:
			displayComponent = this.getJLabel(ts.getSystemID());
			break;
		case SYSTEM_Description:
			String description = null; 
			if (ts!=null) {
				description = ts.getSystemDescription();
				if (description!=null) {
					// A JLabel shows its text on one line, so line breaks become spaces; for
					// example "Heat\nPump" is shown as "Heat Pump".
					description = description.replace("\n", " ");
				}
			} 
			displayComponent = this.getJLabel(description);
			break;
		case SYSTEM_Valid:
			// Shows a red icon when the option model reports configuration errors, otherwise a
			// green one.
			displayComponent = this.getJLabelValidTechnicalSystem(omc.hasConfigurationErrors());
			break;
		}// end: Switch column
		return displayComponent;
	}
	
	/**
	 * Returns the display component for the specified {@link TechnicalSystemSchedule} object.
	 *
	 * @param gtno The group tree node object to get the display component for
	 * @param value The value of the column
	 * @param isSelected the is selected
	 * @param hasFocus the has focus
	 * @param row the row
	 * @param column the column
	 * @return the display component for technical system schedule
	 */
	private JComponent getDisplayComponentForTechnicalSystemSchedule(GroupTreeNodeObject gtno, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent displayComponent = null;
		GroupMember gm = gtno.getGroupMember();
		ScheduleController sc = gtno.getGroupMemberScheduleController();
		ScheduleList scheduleList = sc.getScheduleList();
		switch(GroupColumn.getGroupColumnByIndex(column)) {
		case NETWORK_ID:
			displayComponent = this.getJLabel(gm.getNetworkID());
			break;
		case SYSTEM_ID:
			displayComponent = this.getJLabel(scheduleList.getSystemID());
			break;
		case SYSTEM_Description:
			// Schedules carry no description. An empty label is returned instead of null so the
			// cell does not fall back to the generic label.
			displayComponent = this.getJLabel("");
			break;
		case SYSTEM_Valid:
			displayComponent = this.getJLabelValidTechnicalSystem(sc.hasConfigurationErrors());
			break;
		}// end: Switch column
		return displayComponent;
	}
	
	/**
	 * Returns the display component for the specified {@link TechnicalSystemGroup} object.
	 *
	 * @param gtno The group tree node object to get the display component for
	 * @param value The value of the column
	 * @param isSelected the is selected
	 * @param hasFocus the has focus
	 * @param row the row
	 * @param column the column
	 * @return the display component for technical system group
	 */
	private JComponent getDisplayComponentForTechnicalSystemGroup(GroupTreeNodeObject gtno, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JComponent displayComponent = null;
		GroupMember gm = gtno.getGroupMember();
		GroupController gc = gtno.getGroupMemberGroupController();
		// A group is described by the TechnicalSystem of its own option model controller, not by a
		// member's.
		OptionModelController omc = gc.getGroupOptionModelController();
		TechnicalSystem ts = omc.getTechnicalSystem();
		switch(GroupColumn.getGroupColumnByIndex(column)) {
		case NETWORK_ID:
			displayComponent = this.getJLabel(gm.getNetworkID());
			break;
		case SYSTEM_ID:
			displayComponent = this.getJLabel(ts.getSystemID());
			break;
		case SYSTEM_Description:
			String description = null; 
			if (ts!=null) {
				description = ts.getSystemDescription();
				if (description!=null) {
					description = description.replace("\n", " ");
				}
			} 
			displayComponent = this.getJLabel(description);
			break;
		case SYSTEM_Valid:
			displayComponent = this.getJLabelValidTechnicalSystem(omc.hasConfigurationErrors());
			break;
		}// end: Switch column
		return displayComponent;
	}
	
	
	/**
	 * Returns an opaque JLabel showing the specified text.
	 *
	 * @param displayText the display text
	 * @return the JLabel
	 */
	private JLabel getJLabel(String displayText) {
		JLabel display = new JLabel(displayText);
		// A JLabel is not opaque by default and would not paint the background colors set by
		// GlobalInfo.setTableCellColors.
		display.setOpaque(true);
		return display;
	}
	
	/**
	 * Returns a JLabel for the validation state.
	 *
	 * @param errors the errors
	 * @return the j label valid technical system
	 */
	private JLabel getJLabelValidTechnicalSystem(boolean errors) {
		JLabel jLabel = new JLabel();
		// Opaque like the other cells, so the selection and focus background is painted.
		jLabel.setOpaque(true);
		// Centered both ways so the icon sits in the middle of the cell.
		jLabel.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel.setVerticalAlignment(SwingConstants.CENTER);
		if (errors==true) {
			jLabel.setIcon(GlobalInfo.getImageIcon("MBcheckRed.png"));
			jLabel.setToolTipText("Errors were found in the configuration of the Technical System!");				
		} else {
			jLabel.setIcon(GlobalInfo.getImageIcon("MBcheckGreen.png"));
			jLabel.setToolTipText("No errors were found!");
		}
		return jLabel;
	}
	
}
