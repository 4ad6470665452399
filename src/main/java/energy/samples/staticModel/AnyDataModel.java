/*
 * Holds the single string value of the sample static model; because it is serializable, it can be
 * stored and deep-copied together with the model.
 */
package energy.samples.staticModel;

import java.io.Serializable;

/**
 * The data of the sample static model {@link MyStaticModel}: one value.
 */
public class AnyDataModel implements Serializable {

	private static final long serialVersionUID = -3815404226371908721L;

	private String value;

	/**
	 * Creates the data model with the given value.
	 * @param value the value
	 */
	public AnyDataModel(String value) {
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

}
