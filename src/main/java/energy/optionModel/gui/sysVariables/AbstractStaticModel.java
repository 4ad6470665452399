/*
 * Base class for static data models: subclasses supply a serializable model object and a dialog
 * for editing it. The class turns that model into a storable string and back again. Storing calls
 * getStaticDataModel, serializes it with Java object serialization and encodes the bytes as
 * Base64. Restoring decodes the Base64, deserializes the bytes through a class filter and passes
 * the result to setStaticDataModel. The controller given to the constructor is kept for subclasses
 * and callers.
 */
package energy.optionModel.gui.sysVariables;

import energy.OptionModelController;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

/**
 * This is the abstract class, which implements a static data model object.
 */
public abstract class AbstractStaticModel {

	protected OptionModelController optionModelController;
	
	/**
	 * The constructor.
	 * @param optionModelController
	 * The corresponding option model controller object.
	 */
	public AbstractStaticModel(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}
	
	/**
	 * This method returns the corresponding option model controller.
	 * @return
	 * The option model controller.
	 */
	public OptionModelController getOptionModelController() {
		return this.optionModelController;
	}
	
	/**
	 * This method must return the current data model of this static object.
	 * @return
	 * The current data model. Must implement the {@link Serializable} interface and may only
	 * consist of classes of the package of this static model class, of java.lang and of java.util.
	 */
	public abstract Serializable getStaticDataModel();
		
	/**
	 * This method sets a static data model to this static model object.
	 * @param staticDataModel
	 * The static data model object.
	 */
	public abstract void setStaticDataModel(Serializable staticDataModel);
	
	/**
	 * This method must return a new static model dialog object, which allows
	 * to define a new static model object for this class. 
	 * @param parent
	 * The parent frame of the new dialog object.
	 * @return
	 * The new static model dialog object.
	 */
	public abstract AbstractStaticModelDialog getNewModelDialog(Frame parent);

	/**
	 * This method returns the base64 encoded static data model object. Hence, the
	 * method first gets a serialized object stream and then encodes this byte
	 * stream to a corresponding String object encoded with base64.
	 * @return
	 * The data model as encoded string.
	 */
	public String getBase64EncodedStaticDataModel() {
		
		// A null model is not serialized, and the method then returns null.
		Serializable dataModel = this.getStaticDataModel();
		String dataModel64 = null;
		try {
			if (dataModel!=null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(dataModel);
				// The stream is closed before the buffer is read so that all buffered object data
				// has reached the byte array.
				oos.close();
				dataModel64 = new String(Base64.encodeBase64(baos.toByteArray()));
			}
		} catch (IOException e) {
			// On an IOException the error is only printed and null is returned, so callers cannot
			// tell this from an empty model.
			e.printStackTrace();
		}
		return dataModel64;
		
	}

	/**
	 * This method sets the so to say serialized data model object. Hence, 
	 * the method must convert the string encoded data model in a corresponding 
	 * serialized byte array and convert this stream using the de-serialization 
	 * mechanism of Java in order to get the corresponding data model object.
	 * Classes outside the package of this static model class, java.lang and java.util are
	 * refused; if the data cannot be read, the current data model is kept.
	 * @param base64EncodedStaticDataModel
	 * The base64 encoded string, which contains the serialized data model.
	 */
	public void setBase64EncodedStaticDataModel(String base64EncodedStaticDataModel) {
		
		Serializable dataModel = null;
		
		try {

			// For a null string nothing is decoded, and dataModel stays null, so
			// setStaticDataModel is called with null.
			if (base64EncodedStaticDataModel!=null) {
				byte[] data = Base64.decodeBase64(base64EncodedStaticDataModel.getBytes());
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
				// getClass() gives the concrete subclass, so its package, java.lang and java.util
				// are allowed, and the trailing "!*" rejects every other class. A rejected class
				// makes readObject throw an InvalidClassException, which the IOException branch
				// handles.
				ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(this.getClass().getPackageName() + ".*;java.lang.*;java.util.*;!*"));
				dataModel = (Serializable) ois.readObject();
				ois.close();
			}
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
			// Returning here skips setStaticDataModel, so on any read failure the current model
			// stays unchanged.
			return;
		} catch (ClassNotFoundException cnfex) {
			cnfex.printStackTrace();
			return;
		}

		this.setStaticDataModel(dataModel);
		
	}
	
}
