/*
 * Reads and writes schedule lists as JAXB XML (files or strings), as Java-serialized ".som" files,
 * or as Base64 text, and offers a Swing file chooser that picks between the two file formats. In
 * memory a schedule holds its state evaluations as a parent-linked chain starting at one node. For
 * XML that chain is flattened into the schedule's list before marshalling and rebuilt after
 * unmarshalling. The flattening is always undone in a finally block, so the caller's object is
 * back in chain form afterwards. The serialized and Base64 forms store the chain as it is, with no
 * conversion.
 */
package energy.schedule.persistence;

import energy.optionModel.ObjectFactory;
import energy.optionModel.Schedule;
import energy.optionModel.ScheduleList;
import energy.optionModel.TechnicalSystemStateEvaluation;
import energy.optionModel.persistence.TechnicalSystem_StorageHandler;
import energy.schedule.ScheduleController;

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

import org.apache.commons.codec.binary.Base64;

public class ScheduleList_StorageHandler {
	
	/**
	 * Context path handed to JAXBContext.newInstance, so every XML method binds against the
	 * classes of this package, including ObjectFactory.
	 */
	private final String techSysMainPackage = "energy.optionModel";
	private final String techSysFileEncoding = "UTF-8";
	private final String fileSuffixXML = "xml";
	private final String fileSuffixSOM = "som";
	/**
	 * The two filter instances are compared by reference in selectFile, so they must stay the same
	 * objects that were registered with the chooser.
	 */
	private FileFilter fileFilterXML = new FileNameExtensionFilter("XML Schedule-File", fileSuffixXML);
	private FileFilter fileFilterSOM = new FileNameExtensionFilter("Schedule File", fileSuffixSOM);
	

	
	
	/**
	 * Returns null when the dialog is cancelled; otherwise returns the chosen file with the
	 * extension of the active filter appended if it is missing.
	 */
	public File selectFile(ScheduleController scheduleController, Component parentComponent, String caption, boolean allowNewFolder) {
		File fileSelected = null;
		JFileChooser fileChooser = new JFileChooser (); 
		// The start directory comes from the controller's global info and is written back only on
		// approval, so repeated dialogs reopen where the user last confirmed.
		fileChooser.setCurrentDirectory(scheduleController.getGlobalInfo().getLastSelectedDirectory());
		
	    // With the accept-all filter removed, the active filter is always one of the two
	    // registered ones, and it decides the extension added below.
	    fileChooser.setAcceptAllFileFilterUsed(false);
	    fileChooser.addChoosableFileFilter(this.fileFilterXML);
	    fileChooser.addChoosableFileFilter(this.fileFilterSOM);
	    fileChooser.setFileFilter(this.fileFilterXML);
	    if (allowNewFolder==false) {
	    	this.disableNewFolderButton(fileChooser);
	    }
	    
	    int ret = fileChooser.showDialog(parentComponent, caption);
	    if (ret == JFileChooser.APPROVE_OPTION) { 
	      fileSelected = fileChooser.getSelectedFile();
	      String fileExtension = null;
	      if (fileChooser.getFileFilter()==this.fileFilterXML) {
	    	  fileExtension = new StringBuilder(".").append(this.fileSuffixXML).toString();
	      } else if (fileChooser.getFileFilter()==this.fileFilterSOM) {
	    	  fileExtension = new StringBuilder(".").append(this.fileSuffixSOM).toString();
	      }
	      // Example: typing "plan" while the XML filter is active yields "plan.xml"; "plan.xml" is
	      // left unchanged, and "plan.som" under the XML filter becomes "plan.som.xml".
	      if (fileSelected.getAbsolutePath().endsWith(fileExtension)==false) {
	    	  fileSelected = new File(fileSelected.getAbsoluteFile() + fileExtension);
	      }
	      scheduleController.getGlobalInfo().setLastSelectedDirectory(fileChooser.getCurrentDirectory());
	    }
	    return fileSelected;
	}
	
	/**
	 * Searches the chooser's component tree depth first and disables the first button whose icon
	 * is the same object as the look-and-feel new-folder icon.
	 */
	private void disableNewFolderButton(Container checkContainer) {

	    int len = checkContainer.getComponentCount();
	    for (int i = 0; i < len; i++) {
	        Component comp = checkContainer.getComponent(i);
	        if (comp instanceof JButton) {
	            JButton button = (JButton)comp;
	            Icon icon = button.getIcon();
	            if (icon != null && icon == UIManager.getIcon("FileChooser.newFolderIcon")) {
	                button.setEnabled(false);
	                // This return ends only the current level of recursion; enclosing levels keep
	                // scanning their remaining components.
	                return;
	            }
	        } else if (comp instanceof Container) {
	            this.disableNewFolderButton((Container)comp);
	        }
	    }
	}
	
	
	/**
	 * The choice is made by a case-sensitive ".som" suffix: "a.som" is read as serialized data,
	 * while "a.SOM" or any other name is parsed as XML.
	 */
	public ScheduleList loadScheduleListFromFile(File technicalSystemFile) {
		
		
		if (technicalSystemFile.getAbsolutePath().endsWith(new StringBuilder(".").append(fileSuffixSOM).toString())) {
			
			return getScheduleListFromSOMFile(technicalSystemFile);

		} else {
			
			return getScheduleListFromXMLFile(technicalSystemFile);
	
		}
	}
	
	/**
	 * Uses the same suffix rule as loading, so a file saved here is read back by
	 * loadScheduleListFromFile in the same format.
	 */
	public boolean saveScheduleAsFile(File scheduleListFile, ScheduleList scheduleList) {
		
		if (scheduleListFile.getAbsolutePath().endsWith(new StringBuilder(".").append(fileSuffixSOM).toString())) {

			return saveScheduleListAsSOMFile(scheduleListFile, scheduleList);
			
		} else {

			return saveScheduleListAsXMLFile(scheduleListFile, scheduleList);
	
		}
	}
	

	/**
	 * Returns null if the file is missing, cannot be read or does not unmarshal; any error is only
	 * printed.
	 */
	public ScheduleList getScheduleListFromXMLFile(File scheduleFile) {
		ScheduleList scheduleList = null;
		try {
			JAXBContext context = JAXBContext.newInstance(techSysMainPackage);
			Unmarshaller unMarsh = context.createUnmarshaller();
			InputStream inputStream = new FileInputStream(scheduleFile);
			// Decoding is fixed to UTF-8, which matches the encoding the XML writers declare.
			InputStreamReader isReader = new InputStreamReader(inputStream, techSysFileEncoding);
			try {
				@SuppressWarnings("unchecked")
				JAXBElement<ScheduleList> jaxbElement = (JAXBElement<ScheduleList>) unMarsh.unmarshal(isReader);
				if (jaxbElement!=null) {
					scheduleList = jaxbElement.getValue();
				}
			} finally {
				isReader.close();
				inputStream.close();
			}
			

		} catch (JAXBException e) {
			e.printStackTrace();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} finally {
			// Runs even after a failure; convertToTreeScheduleList ignores null, so a failed read
			// still returns null.
			this.convertToTreeScheduleList(scheduleList);
			
		}
		return scheduleList;
	}


	public boolean saveScheduleListAsXMLFile(File scheduleFile, ScheduleList scheduleList) {
		boolean success = false;
		try {
			// Flattens each schedule's chain into its list, because that list is what gets
			// marshalled.
			this.convertToListScheduleList(scheduleList);
			
			JAXBContext context = JAXBContext.newInstance(techSysMainPackage); 
			Marshaller marsh = context.createMarshaller(); 
			marsh.setProperty(Marshaller.JAXB_ENCODING, techSysFileEncoding);
			marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			// The false flag overwrites any existing file instead of appending to it.
			Writer writer = new FileWriter(scheduleFile, Charset.forName(techSysFileEncoding), false);
			try {
				marsh.marshal(new ObjectFactory().createScheduleList(scheduleList), writer);
			} finally {
				writer.close();
			}
			// Reached only after the writer has closed without error, so true means the whole
			// document was written.
			success = true;
			
		} catch (JAXBException e) {
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
			
		} finally {
			// Rebuilds the chains whether or not marshalling succeeded, leaving the caller's list
			// in tree form.
			this.convertToTreeScheduleList(scheduleList);
		}
		return success;
	}

	/**
	 * A null string returns null without creating a JAXB context.
	 */
	public ScheduleList getScheduleListFromXMLString(String xmlString) {
		ScheduleList scheduleList = null;
		try {
			if (xmlString!=null) {
				JAXBContext context = JAXBContext.newInstance(techSysMainPackage);
				Unmarshaller unMarsh = context.createUnmarshaller();
				StringReader reader = new StringReader(xmlString);
				@SuppressWarnings("unchecked")
				JAXBElement<ScheduleList> jaxbElement = (JAXBElement<ScheduleList>) unMarsh.unmarshal(reader);
				reader.close();
				if (jaxbElement!=null) {
					scheduleList = jaxbElement.getValue();
				}
				
			}
		} catch (JAXBException e) {
			e.printStackTrace();
			
		} finally {
			this.convertToTreeScheduleList(scheduleList);
		}
		return scheduleList;
	}
	
	/**
	 * Produces the same formatted document as the XML file writer, but in memory. A null list
	 * returns null.
	 */
	public String getScheduleListAsXMLString(ScheduleList scheduleList) {
		String modelString = null;
		try {
			if (scheduleList!=null) {
				this.convertToListScheduleList(scheduleList);
				
				StringWriter sw = new StringWriter();
				JAXBContext context = JAXBContext.newInstance(techSysMainPackage); 
				Marshaller marsh = context.createMarshaller(); 
				// With a StringWriter this setting affects only the encoding named in the XML
				// declaration.
				marsh.setProperty(Marshaller.JAXB_ENCODING, techSysFileEncoding);
				marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
				marsh.marshal(new ObjectFactory().createScheduleList(scheduleList), sw);
				modelString = sw.toString();
			}
		} catch (JAXBException e) {
			e.printStackTrace();
		} finally {
			this.convertToTreeScheduleList(scheduleList);
		}
		return modelString;
	}
	
	/**
	 * The stream holds the chain form directly, so no tree conversion follows the read. Failures
	 * print a trace and return null.
	 */
	public ScheduleList getScheduleListFromSOMFile(File scheduleFile) {
		
		ScheduleList scheduleList = null;
		//use buffering
		try (InputStream file = new FileInputStream(scheduleFile)) {
			
			InputStream buffer = new BufferedInputStream(file);
			ObjectInputStream input = new ObjectInputStream (buffer);
			// The shared filter from TechnicalSystem_StorageHandler decides which classes this
			// stream accepts before any object is created.
			input.setObjectInputFilter(TechnicalSystem_StorageHandler.MODEL_CLASSES_FILTER);
			try{
				scheduleList = (ScheduleList) input.readObject();
				
			} finally {
				input.close();
			}
		} catch(ClassNotFoundException ex){
			ex.printStackTrace();
			
		} catch(IOException ex){
			ex.printStackTrace();
		}
		return scheduleList;
	}

	/**
	 * Writes the list as-is, so the stored graph is in whatever form the caller holds, normally
	 * the chain form.
	 */
	public boolean saveScheduleListAsSOMFile(File technicalSystemFile, ScheduleList scheduleList) {
		
		boolean success = false;
		
		try{
			//use buffering
			OutputStream file = new FileOutputStream(technicalSystemFile);
			OutputStream buffer = new BufferedOutputStream(file);
			ObjectOutput output = new ObjectOutputStream(buffer);
			try{
				output.writeObject(scheduleList);
				success = true;
			} finally {
				output.close();
			}
		} catch(IOException ioEx){
			ioEx.printStackTrace();
		}
		return success;

	}
	
	/**
	 * Serializes the whole object graph into memory and encodes the bytes as Base64. A null list
	 * returns null.
	 */
	public String getScheduleListAsBase64String(ScheduleList treeScheduleList) {
		
		String modelString = null;
		try {
			if (treeScheduleList!=null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(treeScheduleList);
				// Closing first flushes the object stream, so the byte array holds the complete
				// serialized data before it is encoded.
				oos.close();
				modelString =  new String(Base64.encodeBase64(baos.toByteArray()));
			}
			
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return modelString;
	}

	public ScheduleList getScheduleListFromBase64String(String base64EncodedModel) {

		ScheduleList treeScheduleList = null;
		try {
			if (base64EncodedModel!=null) {
				// Base64 uses only ASCII characters, so the platform-default byte conversion keeps
				// them intact.
				byte[] data = Base64.decodeBase64(base64EncodedModel.getBytes());
				ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
				// Uses the same class filter as the .som reader.
				ois.setObjectInputFilter(TechnicalSystem_StorageHandler.MODEL_CLASSES_FILTER);
				treeScheduleList =  (ScheduleList) ois.readObject();
				ois.close();
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ClassNotFoundException cnfex) {
			cnfex.printStackTrace();
		}
		return treeScheduleList;
	}

	
	/**
	 * Make a transition from a list of schedules into a tree of schedules.
	 * <br>Make a read through all Schedule-instances in the list and attach the TechnicalSystemStateEvaluation-Nodes as root nodes for a tree-structure.
	 * @param listScheduleList
	 */
	public static void convertToTreeScheduleList(ScheduleList listScheduleList) {
		if (listScheduleList!=null) {
			for (Schedule listSchedule : listScheduleList.getSchedules()) {
				convertToTreeSchedule(listSchedule);
			}
		}
	}
	
	/**
	 * Make a transition for a schedule from a list of technical system state evaluations into a tree of technical system state evaluations.
	 * @param listSchedule
	 */
	public static void convertToTreeSchedule(Schedule listSchedule) {
		// A schedule with an empty list is left untouched, including any chain it already has.
		if (listSchedule.getTechnicalSystemStateList().size()>0) {
			// The first list element becomes the chain's start node. Each element's parent is set
			// to the next element, so [A, B, C] becomes A→B→C with A stored as the schedule's
			// evaluation.
			TechnicalSystemStateEvaluation tsseFinal = listSchedule.getTechnicalSystemStateList().get(0);
			TechnicalSystemStateEvaluation tsseNext = tsseFinal;
			for (int i=1; i<listSchedule.getTechnicalSystemStateList().size(); i++) {
				TechnicalSystemStateEvaluation tsse = listSchedule.getTechnicalSystemStateList().get(i);
				tsseNext.setParent(tsse);
				tsseNext = tsse;
			}
			listSchedule.setTechnicalSystemStateEvaluation(tsseFinal);
			// Clearing the list leaves the chain as the only holder of the states, so a later
			// flatten does not add them a second time.
			listSchedule.getTechnicalSystemStateList().clear();
		}
	}
	
	/**
	 * Make a transition from a tree of schedules into a list of schedules.
	 * <br>Make a read through all Schedule-instances in the tree and attach the TechnicalSystemStateEvaluation-Nodes to the ScheduleList as a list.
	 * @param treeScheduleList
	 */
	public static void convertToListScheduleList(ScheduleList treeScheduleList) {
		// Unlike the tree conversion, this method does not check for a null list.
		for (Schedule treeSchedule : treeScheduleList.getSchedules()) {
			convertToListSchedule(treeSchedule);
		}
	}
	
	/**
	 * Make a transition for a schedule from a tree of technical system state evaluations into a list of technical system state evaluations.
	 * @param treeSchedule
	 */
	public static void convertToListSchedule(Schedule treeSchedule) {
		// Walks from the start node through the parent links and appends each node to the list, so
		// A→B→C becomes [A, B, C], the exact order that convertToTreeSchedule rebuilds.
		TechnicalSystemStateEvaluation tsseTree = treeSchedule.getTechnicalSystemStateEvaluation();
		TechnicalSystemStateEvaluation tsseTreeParent;
		if (tsseTree!=null) {
			do {
				treeSchedule.getTechnicalSystemStateList().add(tsseTree);
				tsseTreeParent = tsseTree.getParent();
				// Removes each link while walking, so the flattened list holds the nodes without
				// their parent references.
				tsseTree.setParent(null);
				tsseTree = tsseTreeParent;
			} while (tsseTree!=null);
		}
		// Cleared even when there was no chain, so after this call the list is the only holder of
		// the states.
		treeSchedule.setTechnicalSystemStateEvaluation(null);
	}
	
	
}
