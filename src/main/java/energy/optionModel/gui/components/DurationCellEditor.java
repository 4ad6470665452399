/*
 * Edits a duration table cell by returning a button labelled with the current duration and
 * clicking it from the event queue, which opens a DurationDialog. When the dialog is not canceled,
 * the new duration is written into the currently selected state transition as its minimum or
 * maximum, depending on the edited column. Observers of the option model controller are then
 * notified with a TransitionEdited notification built from the selected state. Editing stops after
 * the dialog closes, whether it was canceled or not.
 */
package energy.optionModel.gui.components;

import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.StateToStateTransition;
import energy.optionModel.AbstractDuration;
import energy.optionModel.State;
import energy.optionModel.StateTransition;
import energy.optionModel.gui.DurationDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

public class DurationCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

	private static final long serialVersionUID = 1557544396471401182L;

	private OptionModelController optionModelController;
	
	/**
	 * Duration of the cell being edited; getCellEditorValue returns it, so after a confirmed edit
	 * it holds the dialog's result.
	 */
	private AbstractDuration currDuration;
	
	/**
	 * Column index of the edited cell; actionPerformed sets the minimum duration for 2, the
	 * maximum for 3, and neither for any other column.
	 */
	private int columnEdited;
	
	private JButton jButtonEditDuration;
	
	public DurationCellEditor(OptionModelController optionModelController) {
		super();
		
		this.optionModelController = optionModelController;
		
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		
		currDuration = (AbstractDuration)value;
		columnEdited = column;
		
		JButton jButtonEdit = this.getJButtonEditDuration();
		jButtonEdit.setText(this.optionModelController.getDisplayTextForAbstractDuration(currDuration, false));
		// The click is deferred until after the table has installed the returned button as its
		// editor component, so the dialog opens without a second user click.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run() {
				jButtonEdit.doClick();
			}
		});
		
		return jButtonEdit;
	}
	
	/**
	 * Created once and reused; the listener is added only on creation, so each click reaches
	 * actionPerformed exactly once.
	 */
	private JButton getJButtonEditDuration() {
		if(jButtonEditDuration == null) {
			jButtonEditDuration = new JButton();
			jButtonEditDuration.addActionListener(this);
		}
		return jButtonEditDuration;
	}

	@Override
	public Object getCellEditorValue() {
		return currDuration;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if(ae.getSource() == this.getJButtonEditDuration()) {
			DurationDialog dd = new DurationDialog(this.optionModelController.getGlobalInfo().getOwnerFrameForComponent(jButtonEditDuration), this.optionModelController);
			dd.setDuration(currDuration);
			dd.setVisible(true);
			
			if(dd.isCanceled() == false) {
				currDuration = dd.getDuration();
				
				StateTransition stateTrans = this.optionModelController.getSelectionModel().getSelectedStateTransition();
				if(columnEdited == 2) { //Min
					stateTrans.setMinDuration(currDuration);
				} else if(columnEdited == 3) {//Max
					stateTrans.setMaxDuration(currDuration);
				}
				State sourceState = this.optionModelController.getSelectionModel().getSelectedState();
				StateToStateTransition stateToStateTransition = new StateToStateTransition(sourceState, stateTrans);
				this.optionModelController.setChangedAndNotifyObservers(new OptionModelNotification(OptionModelNotification.Reason.TransitionEdited, stateToStateTransition));
			}
			
			// Also fired on cancel, so the table ends editing and reads currDuration, which then
			// still holds the value the cell started with.
			fireEditingStopped();
		}
	}
}
