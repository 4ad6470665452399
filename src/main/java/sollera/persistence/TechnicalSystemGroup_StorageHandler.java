/*
 * Reads and writes a TechnicalSystemGroup as JAXB XML, either as a file or a string, and by Java
 * object serialization, either as a GOM file or a Base64 string, and offers a file chooser that
 * decides the format. loadGroupFromFile and saveGroupAsFile dispatch on the ".gom" suffix. Every
 * save first has the ScheduleListConverter switch schedule lists to list form, and a finally block
 * switches them back to tree form, even when writing fails. Errors are printed as stack traces,
 * and the method returns null or false instead of throwing.
 */
package sollera.persistence;

import energy.optionModel.ObjectFactory;
import energy.optionModel.TechnicalSystemGroup;
import energy.optionModel.persistence.TechnicalSystem_StorageHandler;

import sollera.GroupController;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.codec.binary.Base64;

/**
 * This class serves as interface to the persistence of a {@link TechnicalSystemGroup}.
 * A group can be loaded from and stored to an XML file, a GOM file (Java object store),
 * an XML string or a base 64 coded string.
 */
public class TechnicalSystemGroup_StorageHandler {

	/**
	 * Provides the last selected directory for the file chooser and is passed to the converter at
	 * construction.
	 */
	private GroupController groupController = null;
	/**
	 * One converter shared by all load and save methods; each call sets a new target and walks the
	 * tree again.
	 */
	private ScheduleListConverter scheduleListConverter = null;
		
	/**
	 * Context path given to JAXBContext.newInstance, so the context covers the classes registered
	 * in that package, including ObjectFactory.
	 */
	private final String techSysMainPackage = "energy.optionModel";
	/**
	 * Used as the charset of the XML file reader and writer and as the marshaller's encoding for
	 * files and strings.
	 */
	private final String techSysFileEncoding = "UTF-8";
	
	private final String fileSuffixXML = "xml";	
	private final String fileSuffixGOM = "gom";	
	
	/**
	 * The chooser's active filter is compared with these exact instances to pick the extension, so
	 * the registered objects and the compared ones must be the same.
	 */
	private FileFilter fileFilterXML = new FileNameExtensionFilter("XML File", this.fileSuffixXML);
	private FileFilter fileFilterGOM = new FileNameExtensionFilter("GOM File", this.fileSuffixGOM);
	
	
	/**
	 * Instantiates a new technical system group_ storage handler.
	 *
	 * @param groupController the group controller
	 *
	 */
	public TechnicalSystemGroup_StorageHandler(GroupController groupController) {
		this.groupController = groupController;
		this.scheduleListConverter = new ScheduleListConverter(this.groupController);
	}
	
	
	/**
	 * Returns a selected file to load the system model from.<br>
	 * The user has to enter also the name of the model storage in addition to the navigation to a folder.
	 * <br><br>
	 *  The option of <code>allowNewFolder</code> could be set to false, in order to disable the option 
	 *  of the creation of a new folder here.
	 * 
	 * @param groupController -  the GroupController
	 * @param parentComponent - the parent component (e.g. MainPanel), in order to identify the owner dialog 
	 * @param caption - the caption to be used in the window title
	 * @param allowNewFolder - indicates if the new folder button of the file dialog should be enabled or not 
	 * @return the selected file (as file name)
	 */
	public File selectFile(GroupController groupController, Component parentComponent, String caption, boolean allowNewFolder) {
		
		// Stays null when the dialog is cancelled or closed, and that null is what the caller
		// receives.
		File fileSelected = null;
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(groupController.getGlobalInfo().getLastSelectedDirectory());
		// With the accept-all filter off, the active filter is the XML or the GOM one, and it
		// decides the extension below.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(this.fileFilterXML);
		fileChooser.addChoosableFileFilter(this.fileFilterGOM);
		fileChooser.setFileFilter(this.fileFilterXML);
		if (allowNewFolder==false) {
			// The chooser's component tree is searched before the dialog opens, because the button
			// exists only as a nested child component.
			this.disableNewFolderButton(fileChooser);
		}
		
		int ret = fileChooser.showDialog(parentComponent, caption);
		if (ret == JFileChooser.APPROVE_OPTION) {
			fileSelected = fileChooser.getSelectedFile();
			
			// --- Set the file extension to be used ----------
			String fileExtension = null;
			if (fileChooser.getFileFilter()==this.fileFilterXML) {
				fileExtension = new StringBuilder(".").append(this.fileSuffixXML).toString();
			} else if (fileChooser.getFileFilter()==this.fileFilterGOM) {
				fileExtension = new StringBuilder(".").append(this.fileSuffixGOM).toString();				
			}
			
			// The suffix is appended unless the path already ends with it. With the XML filter,
			// plant becomes plant.xml, plant.xml stays as is, and plant.gom becomes plant.gom.xml.
			// The test is case-sensitive.
			if (fileSelected.getAbsolutePath().endsWith(fileExtension)==false) {
				fileSelected = new File(fileSelected.getAbsoluteFile() + fileExtension);
			}
			// Only an approved dialog updates the remembered directory; a cancelled one keeps the
			// old directory.
			groupController.getGlobalInfo().setLastSelectedDirectory(fileChooser.getCurrentDirectory());
		}
		return fileSelected;
	}
	
	/**
	 * This methods identifies the 'New Folder' - button of the JFileChooser 
	 * and disables it, if a component is of type JButton and it's 
	 * Icon is set to "FileChooser.newFolderIcon".
	 *
	 * @param checkContainer - the Container to search (recursively) for the 'New Folder' - button
	 */
	private void disableNewFolderButton(Container checkContainer) {

	    // Depth-first walk over the child components; the button is matched by comparing its icon
	    // instance with the look-and-feel's newFolderIcon.
	    int len = checkContainer.getComponentCount();
	    for (int i = 0; i < len; i++) {
	      Component comp = checkContainer.getComponent(i);
	      if ( comp instanceof JButton ) {
	        JButton button = (JButton)comp;
	        Icon icon = button.getIcon();
	        if ( icon != null && icon == UIManager.getIcon("FileChooser.newFolderIcon")) {
	          button.setEnabled(false);
	          // This return ends only the loop of the container that holds the button; enclosing
	          // recursion levels go on scanning their remaining children.
	          return;
	        }
	      }
	      else if ( comp instanceof Container ) {
	        this.disableNewFolderButton((Container)comp);
	      }
	    }
	}	
	
	
	/**
	 * Loads a {@link TechnicalSystemGroup} from a GOM file (if the file ends with the 
	 * GOM suffix) or from a xml file otherwise. <br>
	 * @param technicalSystemFile - the file to load the model from.
	 * @return -- the technical system group<br>
	 * @see TechnicalSystemGroup
	 */
	public TechnicalSystemGroup loadGroupFromFile(File technicalSystemFile) {
		// Exact, case-sensitive suffix test: model.gom is read as GOM, while model.GOM or any
		// other name is parsed as XML.
		if (technicalSystemFile.getAbsolutePath().endsWith(new StringBuilder(".").append(this.fileSuffixGOM).toString())) {
			return getTechnicalSystemGroupFromGOMFile(technicalSystemFile);
		} else {
			return getTechnicalSystemGroupFromXMLFile(technicalSystemFile);
		}
	}
	
	/**
	 * Save the group as file.
	 *
	 * @param technicalSystemFile - the technical system file
	 * @param technicalSystemGroup - the technical system group
	 * @return true, if successful
	 */
	public boolean saveGroupAsFile(File technicalSystemFile, TechnicalSystemGroup technicalSystemGroup) {
		
		// Uses the same suffix rule as loading, so a file saved under a name is read back in the
		// matching format.
		if (technicalSystemFile.getAbsolutePath().endsWith(new StringBuilder(".").append(this.fileSuffixGOM).toString())) {
			return saveTechnicalSystemGroupAsGOMFile(technicalSystemFile, technicalSystemGroup);
		} else {
			return saveTechnicalSystemGroupAsXMLFile(technicalSystemFile, technicalSystemGroup);
		}
	}
	
	/**
	 * Returns the TechnicalSystemGroup from the specified xml file.
	 * Returns null, if the file does not exists or has no content.
	 *
	 * @param groupFile - the xml file (as File)
	 * @return the technical system to
	 * @see getTechnicalSystemGroupFromXMLString()
	 */
	public TechnicalSystemGroup getTechnicalSystemGroupFromXMLFile(File groupFile) {
		
		// --- Deserialization from the loaded TechnicalSystem XML-File -----------------------------------
		TechnicalSystemGroup tsg = null;
		
		try {
			JAXBContext context = JAXBContext.newInstance(this.techSysMainPackage);
			Unmarshaller unMarsh = context.createUnmarshaller();
			
			InputStream inputStream = new FileInputStream(groupFile);
			// The reader decodes the file as UTF-8, whatever encoding the XML declaration inside
			// it names.
			InputStreamReader isReader= new InputStreamReader(inputStream, techSysFileEncoding);
			try {
				// --- Parse without DTDs and external entities ---------------------------------------
				XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
				xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
				xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				@SuppressWarnings("unchecked")
				JAXBElement<TechnicalSystemGroup> jaxbElement = (JAXBElement<TechnicalSystemGroup>) unMarsh.unmarshal(xmlInputFactory.createXMLStreamReader(isReader));
				// The root element is unwrapped from its JAXBElement; a null element leaves the
				// result null.
				if (jaxbElement!=null) {
					tsg = jaxbElement.getValue();
				}
			} finally {
				// Runs whether or not unmarshalling threw, so the file is released before the
				// exception reaches the outer catch blocks.
				isReader.close();
				inputStream.close();
			}
			
		} catch (JAXBException e1) {
			// Any failure leaves tsg null, so callers must check the result.
			e1.printStackTrace();
		} catch (XMLStreamException e4) {
			e4.printStackTrace();
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		} finally {
			// --- Indicate that a schedule list data model should be created here--------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
		}
		// The tree conversion in the finally block has already run, even when parsing failed and
		// null is returned.
		return tsg;
	}
	
	
	/**
	 * Saves the TechnicalSystemGroup to an xml file, using a {@link Writer}
	 * on the specified file.
	 *
	 * @param groupFile the target file (as File)
	 * @param technicalSystemGroup the TechnicalSystem to save
	 * @return true, if successful
	 * @see getTechnicalSystemGroupAsXMLString()
	 */
	public boolean saveTechnicalSystemGroupAsXMLFile(File groupFile, TechnicalSystemGroup technicalSystemGroup) {

		// Becomes true only after marshalling and closing the writer both finish without an
		// exception.
		boolean success = false;
		
		try {
			// --- Indicate that a conventional ListScheduleList should be stored --------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.ListScheduleList);
			
			// Marshalling runs after the list conversion above, so the file holds schedule lists
			// in list form.
			JAXBContext context = JAXBContext.newInstance(this.techSysMainPackage);
			Marshaller marsh = context.createMarshaller();
			marsh.setProperty( Marshaller.JAXB_ENCODING, this.techSysFileEncoding );
			marsh.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );
			
			// Append is false, so an existing file is overwritten; the explicit charset matches
			// the encoding the marshaller declares.
			Writer writer = new FileWriter(groupFile, Charset.forName(this.techSysFileEncoding), false);
			try {
				// ObjectFactory wraps the group in its root JAXBElement so that the marshaller can
				// write a root element for it.
				marsh.marshal( new ObjectFactory().createTechnicalSystemGroup(technicalSystemGroup), writer );
			} finally {
				writer.close();
			}
			
			success = true;
			
		} catch (JAXBException e1) {
			e1.printStackTrace();
		} catch (IOException e2) {
			e2.printStackTrace();
		} finally {
			// --- Indicate that a schedule list data model should be used again --------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
		}
		// Whatever the result, the finally block has switched the schedule lists back to tree form
		// before this return.
		return success;
	}
	

	/**
	 * Returns a {@link TechnicalSystemGroup} from the handed XML String.<br> 
	 * @param xmlString - string contains the model in xml
	 * @return the technical system group
	 * @see getTechnicalSystemGroupFromXMLFile()
	 */
	public TechnicalSystemGroup getTechnicalSystemGroupFromXMLString(String xmlString) {

		TechnicalSystemGroup tsg = null;

		try {
			// A null string skips parsing, but the finally block still runs the tree conversion,
			// and null is returned.
			if (xmlString != null) {
				JAXBContext context = JAXBContext.newInstance(this.techSysMainPackage);
				Unmarshaller unMarsh = context.createUnmarshaller();
	
				StringReader reader = new StringReader(xmlString);
				// --- Parse without DTDs and external entities ---------------------------------------
				XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
				xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
				xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				@SuppressWarnings("unchecked")
				JAXBElement<TechnicalSystemGroup> jaxbElement = (JAXBElement<TechnicalSystemGroup>) unMarsh.unmarshal(xmlInputFactory.createXMLStreamReader(reader));
				reader.close();
	
				if (jaxbElement!=null) {
					tsg = jaxbElement.getValue();
				}
			}
			
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (XMLStreamException e) {
			e.printStackTrace();
		} finally {
			// --- Indicate that a schedule list data model should be created here--------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
		}
		return tsg;
	}
	
	
	/**
	 * Saves the {@link TechnicalSystemGroup} as xml string.
	 *
	 * @param technicalSystemGroup - the technical system group to marshal
	 * @return the xml string with the marshaled model
	 * @see getTechnicalSystemGroupFromXMLString()
	 */
	public String getTechnicalSystemGroupAsXMLString(TechnicalSystemGroup technicalSystemGroup) {
		
		String modelString = null;
		
		try {
			// A null group returns null without the list conversion, but the finally block still
			// runs the tree conversion.
			if (technicalSystemGroup != null) {

				// --- Indicate that a kind of save list schedule should be used --------------------
				this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.ListScheduleList);

				StringWriter sw = new StringWriter();

				JAXBContext context = JAXBContext.newInstance(this.techSysMainPackage);
				Marshaller marsh = context.createMarshaller();
				marsh.setProperty( Marshaller.JAXB_ENCODING, this.techSysFileEncoding );
				marsh.setProperty( Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE );

				// When writing to a StringWriter, the encoding property affects only the XML
				// declaration, because the writer holds characters rather than bytes.
				marsh.marshal( new ObjectFactory().createTechnicalSystemGroup(technicalSystemGroup), sw );
				modelString = sw.toString();  
			}
			
		} catch (JAXBException e) {
			e.printStackTrace();
		} finally {
			// --- Indicate that a tree schedule list data model should be used again --------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
		}
		return modelString;
	}
	
	
	
	
	/**
	 * Returns the {@link TechnicalSystemGroup} from a GOM file (Java based object store).<br>
	 * Returns null, if the file does not exists or has no content.
	 * 
	 * @param groupFile - the GOM file to read from
	 * @return the technical system to
	 * @see saveTechnicalSystemGroupAsGOMFile()
	 */
	public TechnicalSystemGroup getTechnicalSystemGroupFromGOMFile(File groupFile) {

		TechnicalSystemGroup tsg = null;
		// Try-with-resources closes the file stream even when the object stream cannot be created;
		// for an empty file, for example, the EOFException is caught and null is returned.
		try (InputStream file = new FileInputStream (groupFile)) {

			InputStream buffer = new BufferedInputStream (file);
			ObjectInputStream input = new ObjectInputStream(buffer);
			// Deserialization is limited by the filter from TechnicalSystem_StorageHandler; a
			// class it rejects causes an InvalidClassException, which the IOException handler
			// catches.
			input.setObjectInputFilter(TechnicalSystem_StorageHandler.MODEL_CLASSES_FILTER);
			 
			try {
				// The first object in the stream is cast to TechnicalSystemGroup; an object of
				// another type throws a ClassCastException, which is not caught here and
				// propagates after the finally block runs.
				tsg = (TechnicalSystemGroup) input.readObject();
			} finally {
				input.close();
			}
		} catch(ClassNotFoundException ex) {
			ex.printStackTrace();
		} catch(IOException ex) {
			ex.printStackTrace();
		} finally {
			// --- Indicate that a schedule list data model should be created here--------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
		}
		return tsg;
	}
	
	/**
	 * Saves the {@link TechnicalSystemGroup} as java based file (GOM file, object store).
	 *
	 * @param technicalSystemFile - the technical system file
	 * @param technicalSystemGroup - the technical system group
	 * @return true, if successful
	 */
	public boolean saveTechnicalSystemGroupAsGOMFile(File technicalSystemFile, TechnicalSystemGroup technicalSystemGroup) {
		
		boolean success = false;
		
		try {
			// --- Indicate that a conventional ListScheduleList should be stored --------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.ListScheduleList);
			
			// The stream chain is built before the inner try, so if the file cannot be opened,
			// nothing needs closing and the IOException handler leads to false.
			OutputStream file = new FileOutputStream(technicalSystemFile);
			OutputStream buffer = new BufferedOutputStream(file);
			ObjectOutput output = new ObjectOutputStream(buffer);
			
			try{
				output.writeObject(technicalSystemGroup);
			} finally {
				// Closing the object stream flushes the buffer and closes the file stream beneath
				// it.
				output.close();
			}
			success = true;
		}  
		catch(IOException ioEx){
			ioEx.printStackTrace();
		} finally {
			// --- Indicate that a schedule list data model should be used again --------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
		}
		return success;
	}	
	
	
	/**
	 * Saves the {@link TechnicalSystemGroup} as base 64 coded string.
	 *
	 * @param technicalSystemGroup - the technical system
	 * @return the technical system as base 64 string
	 * @see getTechnicalSystemGroupFromBase64String()
	 */
	public String getTechnicalSystemGroupAsBase64String(TechnicalSystemGroup technicalSystemGroup) {
		
		String modelString = null;

		try {
			if (technicalSystemGroup != null) {
				
				// --- Indicate that a conventional ListScheduleList should be stored --------------------
				this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.ListScheduleList);
				
				// The serialized bytes are collected in memory; the close below flushes the object
				// stream before the bytes are taken, so the Base64 text covers the whole stream.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(technicalSystemGroup);
				oos.close();
				// Base64 output contains only ASCII characters, so decoding it with the platform
				// default charset gives the same text.
				modelString = new String(Base64.encodeBase64(baos.toByteArray()));			
			}
		
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// --- Indicate that a schedule list data model should be used again --------------------
			this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
		}
		
		return modelString;
	}
	
	/**
	 * Returns the {@link TechnicalSystemGroup} from the base 64 coded string.
	 * Returns null, if <code>base64EncodedModel</code> is null.
	 * 
	 * @param base64EncodedModel - the model as base 64 string
	 * @return the technical system
	 * @see getTechnicalSystemGroupAsBase64String()
	 */
	public TechnicalSystemGroup getTechnicalSystemGroupFromBase64String(String base64EncodedModel) {
		
		TechnicalSystemGroup tsg = null;

		try {
			if (base64EncodedModel != null) {
				byte[] data = Base64.decodeBase64(base64EncodedModel.getBytes());
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
				// The same class filter as for GOM files applies, so a rejected class ends in the
				// IOException handler and null.
				ois.setObjectInputFilter(TechnicalSystem_StorageHandler.MODEL_CLASSES_FILTER);
				tsg = (TechnicalSystemGroup) ois.readObject();
				ois.close();
				
				// --- Indicate that a schedule list data model should be created here--------------------
				this.scheduleListConverter.convertScheduleListTo(ScheduleListConverter.ConvertScheduleListTo.TreeScheduleList);
			}
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfex) {
			cnfex.printStackTrace();
		}
		// Unlike the other load methods, the tree conversion here runs only for a non-null string
		// that was read without an exception; a null input or a failed read returns null without
		// converting.
		return tsg;
	}
	
}
