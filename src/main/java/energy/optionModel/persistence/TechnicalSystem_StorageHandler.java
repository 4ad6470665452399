/*
 * Reads and writes TechnicalSystem models either as JAXB XML or as Java-serialized binary with the
 * "eom" suffix, and also converts them to and from XML text and Base64 strings. selectFile lets
 * the user pick a path in a Swing chooser that offers only these two suffixes. loadModelFromFile
 * and saveModelAsFile pick the format from the path: a path ending in ".eom" is binary, and
 * anything else is XML. Readers return null and writers return false after printing the stack
 * trace of any checked failure. The only state kept between calls is the last chosen directory,
 * stored on the controller's global info.
 */
package energy.optionModel.persistence;

import energy.OptionModelController;
import energy.optionModel.ObjectFactory;
import energy.optionModel.TechnicalSystem;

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
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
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
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.codec.binary.Base64;

public class TechnicalSystem_StorageHandler {
	
	/**
	 * The {@link ObjectInputFilter} for reading a serialized model: it accepts the classes
	 * of the model package energy.optionModel (generated from OptionModel.xsd) and the
	 * java.lang and java.util classes they hold (lists are vectors), and rejects all others.
	 */
	public static final ObjectInputFilter MODEL_CLASSES_FILTER = ObjectInputFilter.Config.createFilter("energy.optionModel.*;java.util.Vector;java.lang.Enum;java.lang.Object;!*");
	
	/**
	 * Context path for JAXBContext.newInstance, so the package must hold the JAXB ObjectFactory or
	 * an index that lists the bound classes.
	 */
	private final String techSysMainPackage = "energy.optionModel";
	/**
	 * Used both to decode XML files and to declare and encode marshalled output, so written files
	 * and read files agree on the charset.
	 */
	private final String techSysFileEncoding = "UTF-8";
	private final String fileSuffixXML = "xml";
	private final String fileSuffixEOM = "eom";
	/**
	 * selectFile compares the chooser's active filter with these exact instances by identity, so
	 * they must stay the same objects that are added to the chooser.
	 */
	private FileFilter fileFilterXML = new FileNameExtensionFilter("XML File", fileSuffixXML);
	private FileFilter fileFilterEOM = new FileNameExtensionFilter("EOM File", fileSuffixEOM);
	
	public TechnicalSystem_StorageHandler() {
	}
	
	public File selectFile(OptionModelController optionModelController, Component parentComponent, String caption, boolean allowNewFolder) {
		File fileSelected = null;
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setCurrentDirectory(optionModelController.getGlobalInfo().getLastSelectedDirectory());
		// With the all-files filter removed and only two filters added, the active filter is
		// always XML or EOM, so one branch below always sets fileExtension.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(fileFilterXML);
		fileChooser.addChoosableFileFilter(fileFilterEOM);
		fileChooser.setFileFilter(fileFilterXML);
		
		// The button is found by walking the chooser's component tree, so the chooser must already
		// hold its look-and-feel components.
		if(!allowNewFolder)  disableNewFolderButton(fileChooser);
		
		int ret = fileChooser.showDialog(parentComponent, caption);
		if(ret == JFileChooser.APPROVE_OPTION) {
			fileSelected = fileChooser.getSelectedFile();
			String fileExtension = null;
			if(fileChooser.getFileFilter() == fileFilterXML)
				fileExtension = new StringBuilder(".").append(fileSuffixXML).toString();
			else if(fileChooser.getFileFilter() == fileFilterEOM)
				fileExtension = new StringBuilder(".").append(fileSuffixEOM).toString();
			// The suffix of the active filter is appended when it is missing, for example "model"
			// with the EOM filter becomes "model.eom", and "model.xml" with the EOM filter becomes
			// "model.xml.eom".
			if(!(fileSelected.getAbsolutePath()).endsWith(fileExtension))
				fileSelected = new File(fileSelected.getAbsoluteFile() + fileExtension);
			// Only reached on approval, so a cancelled dialog keeps the previous directory and
			// returns null.
			optionModelController.getGlobalInfo().setLastSelectedDirectory(fileChooser.getCurrentDirectory());
		}
		return fileSelected;
	}
	
	/**
	 * Searches the container tree depth first for the button whose icon is the look-and-feel's
	 * new-folder icon and disables it.
	 */
	private void disableNewFolderButton(Container checkContainer) {
	    int len = checkContainer.getComponentCount();
	    for (int i = 0; i < len; i++) {
	      Component comp = checkContainer.getComponent(i);
	      if (comp instanceof JButton) {
	        JButton button = (JButton)comp;
	        Icon icon = button.getIcon();
	        // Identity comparison: it matches only when the button holds the very icon instance
	        // that UIManager returns.
	        if (icon != null && icon == UIManager.getIcon("FileChooser.newFolderIcon")) {
	          button.setEnabled(false);
	          // This return ends only the current recursion level, so enclosing loops keep
	          // scanning their remaining siblings.
	          return;
	        }
	      } else if (comp instanceof Container) {
	    	  disableNewFolderButton((Container)comp);
	      }
	    }
	  }
	
	public TechnicalSystem loadModelFromFile(File technicalSystemFile) {
		TechnicalSystem technicalSystem = null;
		// The suffix test is case-sensitive, so "a.EOM" is read as XML.
		if(technicalSystemFile.getAbsolutePath().endsWith(new StringBuilder(".").append(fileSuffixEOM).toString()))
			technicalSystem = getTechnicalSystemFromEOMFile(technicalSystemFile);
		else
			technicalSystem = getTechnicalSystemFromXMLFile(technicalSystemFile);
		return technicalSystem;
	}
	
	public boolean saveModelAsFile(File technicalSystemFile, TechnicalSystem technicalSystem) {
		boolean success = false;
		if(technicalSystemFile.getAbsolutePath().endsWith(new StringBuilder(".").append(fileSuffixEOM).toString()))
			success = saveTechnicalSystemAsEOMFile(technicalSystemFile, technicalSystem);
		else
			success = saveTechnicalSystemAsXMLFile(technicalSystemFile, technicalSystem);
		return success;
	}
	
	/**
	 * Creates an XML stream reader that neither processes DTDs nor resolves external entities.
	 */
	private XMLStreamReader createSecureXMLStreamReader(Reader reader) throws XMLStreamException {
		XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
		xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		return xmlInputFactory.createXMLStreamReader(reader);
	}
	
	public TechnicalSystem getTechnicalSystemFromXMLFile(File technicalSystemFile) {
		TechnicalSystem technicalSystem = null;
		try {
			// A new context is built on every call, and the readers and writers share no JAXB
			// objects.
			JAXBContext context = JAXBContext.newInstance(techSysMainPackage);
	
			Unmarshaller unMarsh = context.createUnmarshaller();
			
			try (InputStream inputStream = new FileInputStream(technicalSystemFile)) {
				
				InputStreamReader isReader = new InputStreamReader(inputStream, techSysFileEncoding);
		
			    @SuppressWarnings("unchecked")
				JAXBElement<TechnicalSystem> jaxbElement = (JAXBElement<TechnicalSystem>)unMarsh.unmarshal(createSecureXMLStreamReader(isReader));
			    
			    isReader.close();
			    inputStream.close();
			    
			    // The value is unwrapped from the element. A missing file, bad XML or a
			    // non-matching root ends in a caught exception, and null is returned.
			    if(jaxbElement != null) technicalSystem = jaxbElement.getValue();
			}
		    
		}
		catch (JAXBException e) {
			e.printStackTrace();
		}
		catch (XMLStreamException e) {
			e.printStackTrace();
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return technicalSystem;
	}
	
	public boolean saveTechnicalSystemAsXMLFile(File technicalSystemFile, TechnicalSystem technicalSystem) {
		boolean success = false;
		try {
			JAXBContext context = JAXBContext.newInstance(techSysMainPackage);
	
			Marshaller marsh = context.createMarshaller();
			marsh.setProperty(Marshaller.JAXB_ENCODING, techSysFileEncoding);
			
			marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,   Boolean.TRUE);
			
			// The false argument truncates any existing file instead of appending to it. The
			// writer charset matches the encoding declared by the marshaller.
			try (Writer writer = new FileWriter(technicalSystemFile, Charset.forName(techSysFileEncoding), false)) {
				
				marsh.marshal(new ObjectFactory().createTechnicalSystem(technicalSystem), writer);
			}
			
			// Only reached when marshalling and closing the writer did not throw, so true means
			// the whole document was written.
			success = true;
		    
		} catch (JAXBException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public TechnicalSystem getTechnicalSystemFromXMLString(String xmlString) {
		TechnicalSystem technicalSystem = null;
		try {
			// A null string returns null without building a JAXB context.
			if(xmlString != null) {
				JAXBContext context = JAXBContext.newInstance(techSysMainPackage);
		
				Unmarshaller unMarsh = context.createUnmarshaller();
				
				StringReader reader = new StringReader(xmlString);
		
			    @SuppressWarnings("unchecked")
				JAXBElement<TechnicalSystem> jaxbElement = (JAXBElement<TechnicalSystem>)unMarsh.unmarshal(createSecureXMLStreamReader(reader));
			    
			    reader.close();
			    
			    if(jaxbElement != null) technicalSystem = jaxbElement.getValue();
			}
		}
		catch (JAXBException e) {
			e.printStackTrace();
		}
		catch (XMLStreamException e) {
			e.printStackTrace();
		}
		return technicalSystem;
	}
	
	public String getTechnicalSystemAsXMLString(TechnicalSystem technicalSystem) {
		String modelString = null;
		try {
			if(technicalSystem != null) {
				StringWriter sw = new StringWriter();
				
				JAXBContext context = JAXBContext.newInstance(techSysMainPackage);
		
				Marshaller marsh = context.createMarshaller();
				// On a StringWriter this property only sets the encoding named in the XML
				// declaration, because characters are never encoded to bytes here.
				marsh.setProperty(Marshaller.JAXB_ENCODING, techSysFileEncoding);
				
				marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,   Boolean.TRUE);
				
				marsh.marshal(new ObjectFactory().createTechnicalSystem(technicalSystem), sw);
			    
				modelString = sw.toString();
			}
		} catch (JAXBException e) {
			e.printStackTrace();
		}
		return modelString;
	}
	
	public TechnicalSystem getTechnicalSystemFromEOMFile(File technicalSystemFile) {
		TechnicalSystem technicalSystem = null;
		//use buffering
		try(InputStream file = new FileInputStream(technicalSystemFile)){
			InputStream buffer = new BufferedInputStream(file);
			ObjectInputStream input = new ObjectInputStream (buffer);
			// The filter must be set before the first readObject, since ObjectInputStream rejects
			// a filter change once reading has started. Classes the filter refuses end in an
			// InvalidClassException, which is caught as an IOException.
			input.setObjectInputFilter(MODEL_CLASSES_FILTER);
			try{
				//deserialize the TechnicalSystem
				technicalSystem = (TechnicalSystem)input.readObject();
			}
			finally{
				// Closing the object stream also closes the buffer and the file stream underneath
				// it.
				input.close();
			}
		}
		catch(ClassNotFoundException ex){
			ex.printStackTrace();
		}
		catch(IOException ex){
			ex.printStackTrace();
		}
		return technicalSystem;
	}
	
	public boolean saveTechnicalSystemAsEOMFile(File technicalSystemFile, TechnicalSystem technicalSystem) {
		boolean success = false;
		try {
			// An existing file is truncated as soon as it is opened, even if serialization fails
			// later.
			OutputStream file = new FileOutputStream(technicalSystemFile);
			OutputStream buffer = new BufferedOutputStream(file);
			ObjectOutput output = new ObjectOutputStream(buffer);
			try{
				output.writeObject(technicalSystem);
			}
			finally{
				// Closing flushes the buffered bytes to disk. Success is set only after the close
				// returns, so a failed flush reports false.
				output.close();
			}
			success = true;
		}  
		catch(IOException ioEx){
			ioEx.printStackTrace();
		}
		return success;
	}
	
	public String getTechnicalSystemAsBase64String(TechnicalSystem technicalSystem) {
		String modelString = null;
		try {
			if(technicalSystem != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(technicalSystem);
				// The stream is closed before toByteArray so that buffered block data reaches the
				// byte array. Otherwise the bytes would be truncated.
				oos.close();
				// Base64 turns every 3 bytes into 4 ASCII characters, so the default-charset
				// String holds the encoded text unchanged.
				modelString = new String(Base64.encodeBase64(baos.toByteArray()));
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return modelString;
	}
	
	public TechnicalSystem getTechnicalSystemFromBase64String(String base64EncodedModel) {
		TechnicalSystem technicalSystem = null;
		try {
			if(base64EncodedModel != null) {
				// An empty string decodes to zero bytes, and the ObjectInputStream constructor
				// then fails reading the stream header with an EOFException, so null is returned.
				byte[] data = Base64.decodeBase64(base64EncodedModel.getBytes());
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
				// The same class filter as for EOM files, set before the first read for the same
				// reason.
				ois.setObjectInputFilter(MODEL_CLASSES_FILTER);
		    	technicalSystem = (TechnicalSystem)ois.readObject();
		    	ois.close();
			}
		} 
		catch (IOException ioe) {
			ioe.printStackTrace();
		}
		catch (ClassNotFoundException cnfex) {
			cnfex.printStackTrace();
		}
		
		return 	technicalSystem;
	}
	
}
