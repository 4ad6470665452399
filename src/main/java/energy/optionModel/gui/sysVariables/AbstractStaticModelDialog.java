/*
 * Base dialog that each static data model provides to edit its data; it keeps the owning static
 * model for subclasses to read from and write to.
 */
package energy.optionModel.gui.sysVariables;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * This dialog class must be implemented for each static data model in the option model.
 */
public abstract class AbstractStaticModelDialog extends JDialog {

	private static final long serialVersionUID = -8044344993173449152L;
	
	protected AbstractStaticModel staticModel;
	
	public AbstractStaticModelDialog(Frame parent, AbstractStaticModel staticModel) {
		super(parent);
		this.staticModel = staticModel;
	}
	
	/**
	 * Always reports "not canceled" unless a subclass overrides it.
	 */
	public boolean isCanceled() {
		return false;
	}
	
}
