package energy.optionModel.gui.components;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Table header that shows a tooltip for the column under the mouse pointer.
 */
public class TableHeaderWithTooltips extends JTableHeader implements MouseMotionListener
{
	private static final long serialVersionUID = 2671430380112775131L;

	private String[] tooltips;
	
	public TableHeaderWithTooltips(TableColumnModel model, String[] tooltips) {
		super(model);
		this.tooltips = tooltips;
		this.addMouseMotionListener(this);
	}
	
	public TableHeaderWithTooltips(TableColumnModel model, Vector<String> tooltipVector) {
		super(model);
		// The vector's contents are copied into an array when the header is created.
		this.tooltips = tooltipVector.toArray(new String[tooltipVector.size()]);
		this.addMouseMotionListener(this);
	}
	
	public void mouseDragged(MouseEvent me) {
		//Nichts
	}

	public void mouseMoved(MouseEvent me) {
		int col = columnAtPoint(me.getPoint());
		int modelCol = this.getTable().convertColumnIndexToModel(col);
		// The lookup uses the model index, so tooltips stay with their columns after reordering.
		// The array needs one entry per model column. Right of the last column there is none.
		String tooltip = modelCol < 0 ? null : this.tooltips[modelCol];
		this.setToolTipText(tooltip);
	}
	
}
