/*
 * Deep-copies an object graph by serializing it into an in-memory byte array and then reading a
 * new graph back from those bytes.
 */
package energy.optionModel.persistence;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Creates deep copies of serializable objects through Java serialization.
 */
public class SerialClone {

	/**
	 * Returns a deep copy of the given object.
	 * 
	 * @param object the object to copy; it and everything it refers to must be serializable
	 * @return the copy, or null for null
	 */
	@SuppressWarnings("unchecked")
	public static <T> T clone(T object) {
		if (object == null) return null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject((Serializable) object);
			// Closing flushes the buffered stream, so the byte array holds the complete object
			// before it is read.
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (T) ois.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			// Serialization failures, such as a non-serializable nested object, surface as an
			// IllegalArgumentException.
			throw new IllegalArgumentException("The object could not be copied: " + ex.getMessage(), ex);
		}
	}

}
