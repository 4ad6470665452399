/*
 * Returns a file name's extension in lower case: "photo.PNG" gives "png", "a.tar.gz" gives "gz",
 * and "readme" or a name ending in a dot gives null.
 */
package energy.optionModel.gui.imaging;

import java.io.File;

/**
 * Helper methods for image files.
 */
public class ImageUtils {

	/**
	 * Returns the extension of a file name, the text after its last dot, in lower case.
	 * 
	 * @param file the file
	 * @return The extension without the dot, or null if the name has none.
	 */
	public static String getExtension(File file) {
		String fileName = file.getName();
		int dotIndex = fileName.lastIndexOf('.');
		if (dotIndex < 0 || dotIndex == fileName.length() - 1) {
			return null;
		}
		return fileName.substring(dotIndex + 1).toLowerCase();
	}

}
