package sollera.gui;

import energy.SelectionNotification;
import energy.optionModel.GroupMember;

import sollera.GroupColumn;
import sollera.GroupController;
import sollera.GroupNotification;
import sollera.GroupNotification.Reason;
import sollera.GroupTreeNodeObject;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class handles a tables representation of the members of the current {@link GroupController}.
 *
 * @see GroupController
 */
public class GroupMemberTableSelection extends JPanel implements Observer {
	
	private static final long serialVersionUID = 4329368295916802842L;

	
	private GroupController groupController;
	private DefaultMutableTreeNode parentNode;
	
	private JScrollPane jScrollPane;
	private JTable jTableGroupMember;
	private DefaultTableModel tabelModelGroupMember;
	
	/**
	 * Only for development GUI.
	 *
	 * @see GroupMemberTableSelection#GroupMemberTableSelection(GroupController)
	 */
	@Deprecated
	public GroupMemberTableSelection() {
		this.initialize();
	}
	
	/**
	 * Instantiates a new group member table selection.
	 *
	 * @param groupController the group controller
	 */
	public GroupMemberTableSelection(GroupController groupController) {
		this.groupController = groupController;
		// Without a controller nothing observes group changes, and the table stays empty and
		// unconfigured.
		if (groupController!=null) {
			this.groupController.addObserver(this);
		}
		this.initialize();
	}
	
	/**
	 * Initialize this GUI object.
	 */
	private void initialize() {
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{0, 0};
		gridBagLayout.rowHeights = new int[]{0, 0};
		gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{1.0, Double.MIN_VALUE};
		this.setLayout(gridBagLayout);
		GridBagConstraints gbc_jScrollPane = new GridBagConstraints();
		gbc_jScrollPane.insets = new Insets(5, 5, 5, 5);
		gbc_jScrollPane.fill = GridBagConstraints.BOTH;
		gbc_jScrollPane.gridx = 0;
		gbc_jScrollPane.gridy = 0;
		this.add(this.getJScrollPane(), gbc_jScrollPane);
		
	}
	
	/**
	 * Gets the JScrollPane instance that holds the input JTable
	 * @return the JScrollPane instance
	 */
	private JScrollPane getJScrollPane() {
		if(jScrollPane==null){
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(this.getJTableGroupMember());
		}
		return jScrollPane;
	}
	
	/**
	 * Gets the JTable instance that holds the group members.
	 * @return the JTable instance
	 */
    private JTable getJTableGroupMember() {
        if(jTableGroupMember == null){
            // --- Create a new table model with a cell-editable-feature
        	if (groupController!=null) {
        		// --- When a GroupController exists ------------ 
        		jTableGroupMember = new JTable(this.getTableModelGroupMember());
        	} else {
        		// --- Just for development --------------------
        		jTableGroupMember = new JTable();
        	}
            jTableGroupMember.setFillsViewportHeight(true);
            jTableGroupMember.setFont(new Font("Dialog", Font.PLAIN, 12));
            // Single selection matches the listener below, which reads only getSelectedRow.
            jTableGroupMember.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // Column reordering stays off so view column 0 is always the model column holding the
            // GroupTreeNodeObject, which the renderer reads through table.getValueAt(row, 0).
            jTableGroupMember.getTableHeader().setReorderingAllowed(false);
            jTableGroupMember.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            	@Override
            	public void valueChanged(ListSelectionEvent lse) {
					// Intermediate events while the selection is still adjusting are skipped, so
					// the controller only receives the final selection.
					if (lse.getValueIsAdjusting()==false) {
						
						GroupMember gm = null;
						DefaultTableModel dtm = getTableModelGroupMember();
						// An empty table or no selected row leaves gm null, which clears the
						// controller's selected member.
						if (dtm.getRowCount()>0) {
			            	int tableRow = jTableGroupMember.getSelectedRow();
			            	if (tableRow!=-1) {
			                	// The view row is mapped to the model row, so the lookup stays
			                	// correct if the view is ever sorted.
			                	int modelRow = jTableGroupMember.convertRowIndexToModel(tableRow);
		            	        GroupTreeNodeObject gtno = (GroupTreeNodeObject) dtm.getValueAt(modelRow, 0);
		            	        if (gtno!=null) {
		            	        	gm = gtno.getGroupMember();		            	        	
		            	        }
			            	}
						}
						if (groupController!=null) {
							groupController.getSelectionModel().setSelectedGroupMember(gm);
						}
	            	}
            	}
            });
            
            // ------------------------------------------------
            // --- Is there a GroupController available? ------
            // ------------------------------------------------
            if (groupController!=null) {
            	
	            // - - - - - - - - - - - - - - - - - - - - - - - - 
	            // --- Configure column: NetworkID ------------
	            // - - - - - - - - - - - - - - - - - - - - - - - - 
            	TableColumn tc = null;
            	TableColumnModel tcm = jTableGroupMember.getColumnModel();
        	   	// Column positions come from GroupColumn.getIndex. The model header is built in
        	   	// GroupColumn.values() order, so both orders must agree.
        	   	tc = tcm.getColumn(GroupColumn.getIndex(GroupColumn.NETWORK_ID));
	        	tc.setCellRenderer(new GroupMemberTableRowRenderer());
	        	// Only this column gets an editor. Whether a cell is editable is decided by
	        	// GroupColumn.isEditable in the table model.
	        	tc.setCellEditor(new GroupMemberTableRowEditor(groupController));
	        	tc.setWidth(200);

	            // - - - - - - - - - - - - - - - - - - - - - - - - 
	            // --- Configure column: SystemID -------------
	            // - - - - - - - - - - - - - - - - - - - - - - - - 
	        	tc = tcm.getColumn(GroupColumn.getIndex(GroupColumn.SYSTEM_ID));
	        	tc.setCellRenderer(new GroupMemberTableRowRenderer());	        	
	        	tc.setWidth(200);

	            // - - - - - - - - - - - - - - - - - - - - - - - - 
	            // --- Configure column: Description -----------
	            // - - - - - - - - - - - - - - - - - - - - - - - - 
	        	tc = tcm.getColumn(GroupColumn.getIndex(GroupColumn.SYSTEM_Description));
	        	tc.setCellRenderer(new GroupMemberTableRowRenderer());
	        	
	            // - - - - - - - - - - - - - - - - - - - - - - - - 
	            // --- Configure column: valid state ----------
	            // - - - - - - - - - - - - - - - - - - - - - - - - 
	        	tc = tcm.getColumn(GroupColumn.getIndex(GroupColumn.SYSTEM_Valid));
	        	tc.setCellRenderer(new GroupMemberTableRowRenderer());
	        	
            }
            // --- Create an escape-Key-Action ----------------------------------------
        	Action escapeAction = new AbstractAction() {
        		private static final long serialVersionUID = 1L;
        		@Override
				public void actionPerformed(ActionEvent e) {
        			// Escape cancels the active edit and discards the typed value instead of
        			// committing it.
        			if (jTableGroupMember.isEditing()) {
    					int row = jTableGroupMember.getEditingRow();
    					int col = jTableGroupMember.getEditingColumn();
    					jTableGroupMember.getCellEditor(row, col).cancelCellEditing();
        			}
        		}
        	};
        	KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        	// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the binding fire while the editor component
        	// inside the table has focus.
        	jTableGroupMember.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(escape, "ESCAPE");
        	jTableGroupMember.getActionMap().put("ESCAPE", escapeAction);
        	
        } // --- End: Table GroupMember ---------------
        return jTableGroupMember;
    }
    
	/**
	 * Returns the table model for the table that shows the group members.
	 *
	 * @return the table model group member
	 */
	private DefaultTableModel getTableModelGroupMember () {
		if (tabelModelGroupMember==null) {

	         Vector<String> header = new Vector<String>();
	         for (GroupColumn col: GroupColumn.values()) {
	        	 header.add(col.toString());
	         }
	         tabelModelGroupMember = new DefaultTableModel(null, header) {
		        private static final long serialVersionUID = 2083889036952107413L;
				// Editability is decided per column from GroupColumn, independent of the row.
				@Override public boolean isCellEditable(int row, int column) {
					return GroupColumn.getGroupColumnByIndex(column).isEditable();
				}
	         };			
		}
		return tabelModelGroupMember;
	}
	
	/**
	 * Clears the selection and resets the table model.
	 */
	private void resetTableModel() {
		// If a row was selected, clearing it fires the selection listener with no selected row,
		// which passes null to the controller's selection model.
		this.getJTableGroupMember().clearSelection();
		this.emptyTableModel();
		
		// The rows are the direct children of the displayed parent node, in child order. With no
		// parent node the table stays empty.
		if (parentNode!=null) {
			for (int i=0; i<parentNode.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) parentNode.getChildAt(i);
				GroupTreeNodeObject gtno = (GroupTreeNodeObject) child.getUserObject();
				addTableModelRow(gtno);
			}
		}
	}
	/**
	 * Removes all rows out of the table model.
	 */
	private void emptyTableModel() {
		// Rows are removed one at a time from the top until the model is empty.
		while (this.getTableModelGroupMember().getRowCount()>0) {
			this.getTableModelGroupMember().removeRow(0);
		}
	}
	/**
	 * Adds the specified GroupTreeNodeObject as a row to the table model.
	 * @param gtno the GroupTreeNodeObject
	 */
	private void addTableModelRow(GroupTreeNodeObject gtno) {
		
		Vector<Object> row = new Vector<Object>();
		// Only column 0 carries data. The three null cells are drawn by the renderer from this
		// object.
		row.add(gtno);
		row.add(null);
		row.add(null);
		row.add(null);
		this.getTableModelGroupMember().addRow(row);
		
	}
    
	/**
	 * Sets the specified group member selection.
	 * @param groupMember the new group member selection
	 */
	private void setGroupMemberSelection(GroupMember groupMember) {
		if (groupController!=null) {
			DefaultMutableTreeNode selectionNode = this.groupController.getGroupTreeModel().getTreeNode(groupMember);
			DefaultMutableTreeNode newParentNode = (DefaultMutableTreeNode) selectionNode.getParent();
			
			// The table is rebuilt only when the member belongs to a different parent node,
			// compared by identity. Otherwise only the selected row moves.
			if (newParentNode!=this.parentNode) {
				this.parentNode = newParentNode;
				this.resetTableModel();
			}
			
			for (int tableModelRow=0; tableModelRow<this.getTableModelGroupMember().getRowCount(); tableModelRow++) {
				GroupTreeNodeObject gtno = (GroupTreeNodeObject) this.getTableModelGroupMember().getValueAt(tableModelRow, 0);
				// Members are matched by reference, not by equals.
				if (gtno.getGroupMember()==groupMember) {
					int tableRow = this.getJTableGroupMember().convertRowIndexToView(tableModelRow);
					// With toggle and extend false, the current selection is replaced by this
					// single row.
					this.getJTableGroupMember().changeSelection(tableRow, 0, false, false);
					// Stops at the first match. If no row matches, the selection is left
					// unchanged.
					return;
				}
			}
		}		
	}
	
	/**
	 * Adds a group member to the display table.
	 *
	 * @param gmAdded the added group member
	 */
	private void addGroupMember(GroupMember gmAdded) {
		DefaultMutableTreeNode gmAddedNode = this.groupController.getGroupTreeModel().getTreeNode(gmAdded);
		// A new member is appended only when it is a child of the displayed parent node. Members
		// of other groups are ignored.
		if (gmAddedNode.getParent() == this.parentNode) {
			this.addTableModelRow(this.groupController.getGroupTreeModel().getGroupTreeNodeObject(gmAdded));
		}
	}
	
	/**
	 * Removes a group member from the display table.
	 *
	 * @param groupMember the group member to be removed
	 */
	private void removeGroupMember(GroupMember groupMember) {
		int tableModelRow = this.getTableModelRow(groupMember);
		// A member that is not displayed yields -1 and nothing is removed.
		if (tableModelRow!=-1) {
			this.getTableModelGroupMember().removeRow(tableModelRow);
		}
	}
	
	/**
	 * Return the table row for the specified group member (table row model).
	 * If its parent group is not the displayed parent group node, the method
	 * will return -1.<br>
	 * Use <code>convertRowIndexToView</code>, if necessary to get the table 
	 * row of the view.
	 * @param groupMember the group member
	 * @return the table model row for the group member
	 * @see JTable#convertRowIndexToView(int)
	 */
	private int getTableModelRow(GroupMember groupMember) {
		
		// Stays -1 when no row holds the member. Rows are matched by reference.
		int rowFound = -1;
		
		for (int tableModelRow=0; tableModelRow<this.getTableModelGroupMember().getRowCount(); tableModelRow++) {
			GroupTreeNodeObject gtno = (GroupTreeNodeObject) this.getTableModelGroupMember().getValueAt(tableModelRow, 0);
			if (gtno.getGroupMember()==groupMember) {
				return tableModelRow;
			}
		}
		
		return rowFound;
	}

	@Override
	public void update(Observable observable, Object updateObject) {
		
		if (updateObject instanceof SelectionNotification) {
			SelectionNotification sn = (SelectionNotification) updateObject;
			// Selections of anything other than a GroupMember are ignored.
			if (sn.getSelectedObject() instanceof GroupMember) {
				this.setGroupMemberSelection((GroupMember)sn.getSelectedObject());	
			}
		
		} else if (updateObject instanceof GroupNotification) {
			GroupNotification gn = (GroupNotification) updateObject;
			GroupMember groupMember = null;
			switch (gn.getReason()) {
			case GroupNew:
			case GroupLoaded:
				// Rebuilds the rows from the current parent node. The parent node itself is not
				// changed here.
				this.resetTableModel();
				break;
			case GroupMemberAdded:
			case GroupMemberRemoved:
				groupMember = (GroupMember) gn.getNotificationObject();
				if (gn.getReason()==Reason.GroupMemberAdded) {
					this.addGroupMember(groupMember);
				} else {
					this.removeGroupMember(groupMember);
				}
				break;
			case GroupMemberUpdated:
				groupMember = (GroupMember) gn.getNotificationObject();
				int tableModelRow = this.getTableModelRow(groupMember);
				if (tableModelRow!=-1) {
					// The cells hold no copied values and the renderer reads the member's current
					// state, so a repaint event is enough to show the update.
					this.getTableModelGroupMember().fireTableRowsUpdated(tableModelRow, tableModelRow);
				}
				break;
			}
			
		}
		
	}

}
