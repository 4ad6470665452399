/*
 * Lets a Swing file chooser show directories plus files whose extension is one of those configured
 * in the superclass. The description from the superclass is what the chooser displays for the
 * filter.
 */
package energy.optionModel.gui.imaging;

import java.io.File;

/**
 * This is a very simple file filter for images.
 */
public class ConfigurableFileFilter extends AbstractFileFilter {
		
	public ConfigurableFileFilter(String allowedFileExtension, String fileDescription) {
		super(allowedFileExtension, fileDescription);
	}
	
	public ConfigurableFileFilter(String[] allowedFileExtension, String fileDescription) {
		super(allowedFileExtension, fileDescription);
	}
	
    // Accept all directories and the available file type. 
    public boolean accept(File f) {
    	
        // Directories are always accepted so that the user can still navigate through folders.
        if (f.isDirectory()) {
            return true;
        }

        String extension = ImageUtils.getExtension(f);
        
        // A file for which no extension can be found is never accepted.
        if (extension == null) {
        	return false;
        }
        
        for (int i=0; i<super.getFileExtension().length; i++) {
        	String checkExtension = super.getFileExtension()[i];
            // The match is an exact, case-sensitive string comparison against each configured
            // entry in order, and the first hit returns true.
            if (extension.equals(checkExtension)) {
                return true;
            }
        }
        
        return false;
    }
    
    // The description of the filed type
    public String getDescription() {
        return super.getFileDescription();
    }
    
}
