/*
 * Keeps the data a Swing file chooser filter needs: an array of accepted file extensions and the
 * description text shown for the filter. Subclasses decide how a file is matched against these
 * extensions.
 */
package energy.optionModel.gui.imaging;

import javax.swing.filechooser.FileFilter;

public abstract class AbstractFileFilter extends FileFilter {

	private String[] fileExtension = null;
	private String fileDescription = null;
	
	/**
	 * Wraps the single extension in a one-element array, so subclasses always work on an array,
	 * whatever constructor was used.
	 */
	public AbstractFileFilter(String allowedFileExtension, String fileDescription) {
		String[] allowed = new String[1];
		allowed[0] = allowedFileExtension;
		this.fileExtension = allowed;
		this.fileDescription = fileDescription;
	}
	
	/**
	 * The array is stored as given rather than copied, so later changes to it by the caller change
	 * what the filter accepts.
	 */
	public AbstractFileFilter(String[] allowedFileExtension, String fileDescription) {
		this.fileExtension = allowedFileExtension;
		this.fileDescription = fileDescription;
	}
	
	public void setFileExtension(String[] fileExtension) {
		this.fileExtension = fileExtension;
	}
	public String[] getFileExtension() {
		return this.fileExtension;
	}
	public void setFileDescription(String fileDescription) {
		this.fileDescription = fileDescription;
	}
	public String getFileDescription() {
		return this.fileDescription;
	}
	
}
