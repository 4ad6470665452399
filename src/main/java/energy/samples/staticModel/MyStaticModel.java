/*
 * Keeps the static data of an option model as an AnyDataModel and hands it out and takes it in as
 * a Serializable for AbstractStaticModel. It also builds a MyStaticModelDialog tied to itself for
 * editing that data.
 */
package energy.samples.staticModel;

import energy.OptionModelController;
import energy.optionModel.gui.sysVariables.AbstractStaticModel;
import energy.optionModel.gui.sysVariables.AbstractStaticModelDialog;

import java.awt.Frame;
import java.io.Serializable;

/**
 * Here the instance of a static model is defined.
 */
public class MyStaticModel extends AbstractStaticModel {
	
	private AnyDataModel anyDataModel;

	public MyStaticModel(OptionModelController optionModelController) {
		super(optionModelController);
	}

	@Override
	public Serializable getStaticDataModel() {
		return anyDataModel;
	}

	@Override
	public void setStaticDataModel(Serializable staticModel) {
		// The cast throws ClassCastException for any Serializable that is not an AnyDataModel,
		// while null passes and clears the data.
		anyDataModel = (AnyDataModel)staticModel;
	}
	
	@Override
	public AbstractStaticModelDialog getNewModelDialog(Frame owner) {
		// Create a AbstractStaticModelDialog, wich can be displayed.
		return new MyStaticModelDialog(owner, this);
	}
}
