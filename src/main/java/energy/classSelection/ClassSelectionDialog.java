/*
 * Builds its list once, during initialize, by scanning every directory and jar reachable from the
 * class loader plus the base class's own code source. It turns .class file names into class names
 * and keeps those that load and are concrete subclasses. Selecting in the list copies the name
 * into the text field, which is the only source for getClassSelected, and a double click or Enter
 * presses OK. OK checks the name with the same isSelectable test the list uses, and only then
 * clears the canceled flag that setVisible(true) raised.
 */
package energy.classSelection;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog to choose a class that extends a given base class. It lists the non-abstract
 * subclasses found in the directories and jars of the class path; a class name may also be
 * typed. After setVisible(true) returns, isCanceled() tells whether the user confirmed with OK;
 * closing the window or Cancel count as cancel.
 */
public class ClassSelectionDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 6126306420766010911L;

	private Class<?> baseClass;
	/**
	 * Used both to find class path entries and to load candidates; it falls back to the base
	 * class's loader when the thread has no context loader.
	 */
	private ClassLoader classLoader;
	/**
	 * False by default, so OK with an empty field is refused unless setAllowNull(true) was called.
	 */
	private boolean allowNull;
	/**
	 * Set to true by setVisible(true), and cleared only by an OK that passes its checks.
	 */
	private boolean canceled;

	private JTextField jTextFieldClassName;
	private JList<String> jListClasses;
	private JButton jButtonOK;
	private JButton jButtonCancel;

	/**
	 * Creates the modal dialog and searches the class path for the classes that extend the base
	 * class.
	 * @param owner the owner frame
	 * @param baseClass the class that the selectable classes extend
	 */
	public ClassSelectionDialog(Frame owner, Class<?> baseClass) {
		// The third argument makes the dialog modal, so setVisible(true) blocks the caller until
		// the dialog is hidden.
		super(owner, "Select a class extending " + baseClass.getSimpleName(), true);
		this.baseClass = baseClass;
		this.classLoader = Thread.currentThread().getContextClassLoader();
		if (this.classLoader == null) {
			this.classLoader = baseClass.getClassLoader();
		}
		// initialize requests the list, which runs the class path scan in findClassNames, so the
		// constructor returns only after the scan.
		this.initialize();
	}

	private void initialize() {
		JPanel jPanelClassName = new JPanel(new BorderLayout(5, 0));
		jPanelClassName.add(new JLabel("Class:"), BorderLayout.WEST);
		jPanelClassName.add(this.getJTextFieldClassName(), BorderLayout.CENTER);

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(this.getJButtonOK());
		jPanelButtons.add(this.getJButtonCancel());

		JPanel jPanelContent = new JPanel(new BorderLayout(0, 5));
		jPanelContent.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jPanelContent.add(new JScrollPane(this.getJListClasses()), BorderLayout.CENTER);
		jPanelContent.add(jPanelClassName, BorderLayout.SOUTH);

		this.getContentPane().add(jPanelContent, BorderLayout.CENTER);
		this.getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		// Enter in the text field presses OK through the default button, so typed names go through
		// the same checks.
		this.getRootPane().setDefaultButton(this.getJButtonOK());
		this.setSize(600, 400);
		this.setLocationRelativeTo(this.getOwner());
	}

	private JTextField getJTextFieldClassName() {
		if (jTextFieldClassName == null) {
			jTextFieldClassName = new JTextField();
		}
		return jTextFieldClassName;
	}

	private JList<String> getJListClasses() {
		if (jListClasses == null) {
			// The scan result is copied into a fixed array; classes that appear on the class path
			// later show up only in a new dialog.
			jListClasses = new JList<String>(this.findClassNames().toArray(new String[0]));
			jListClasses.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jListClasses.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent lse) {
					// A cleared selection leaves the text field as it is, so a typed name is not
					// wiped.
					if (jListClasses.getSelectedValue() != null) {
						getJTextFieldClassName().setText(jListClasses.getSelectedValue());
					}
				}
			});
			jListClasses.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent me) {
					// The first click of a double click has already copied the name, so OK checks
					// that name.
					if (me.getClickCount() == 2) {
						getJButtonOK().doClick();
					}
				}
			});
		}
		return jListClasses;
	}

	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton("OK");
			jButtonOK.addActionListener(this);
		}
		return jButtonOK;
	}

	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton("Cancel");
			jButtonCancel.addActionListener(this);
		}
		return jButtonCancel;
	}

	/**
	 * @return the sorted names of the non-abstract classes of the class path that extend the base class
	 */
	private Set<String> findClassNames() {
		// TreeSet sorts the names and drops duplicates, so a class found both in a listed jar and
		// in the base class's code source appears once.
		Set<String> classNames = new TreeSet<String>();
		for (File classPathEntry : this.getClassPathEntries()) {
			for (String className : this.getClassNamesIn(classPathEntry)) {
				if (this.isSelectable(className)) {
					classNames.add(className);
				}
			}
		}
		return classNames;
	}

	/**
	 * @return the directories and jars of the context class loader and the one holding the base class
	 */
	private Set<File> getClassPathEntries() {
		// LinkedHashSet keeps the search order and drops a code source location that is already
		// among the listed entries.
		Set<File> entries = new LinkedHashSet<File>();
		// Only a URLClassLoader exposes its URLs; any other loader falls back to the
		// java.class.path system property.
		if (this.classLoader instanceof URLClassLoader) {
			for (URL url : ((URLClassLoader) this.classLoader).getURLs()) {
				this.addClassPathEntry(entries, url);
			}
		} else {
			for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
				entries.add(new File(path));
			}
		}
		// Adds the location the base class was loaded from, which may lie outside the listed
		// entries; getCodeSource can be null, for example for classes of the bootstrap loader.
		CodeSource codeSource = this.baseClass.getProtectionDomain().getCodeSource();
		if (codeSource != null) {
			this.addClassPathEntry(entries, codeSource.getLocation());
		}
		return entries;
	}

	private void addClassPathEntry(Set<File> entries, URL url) {
		try {
			// new File(URI) rejects non-file schemes with IllegalArgumentException, and malformed
			// URLs throw URISyntaxException; both are skipped without a message.
			entries.add(new File(url.toURI()));
		} catch (URISyntaxException | IllegalArgumentException ex) {
			// Not a local file: nothing to search there.
		}
	}

	/**
	 * @return the names of the top-level classes in a class directory or jar
	 */
	private List<String> getClassNamesIn(File classPathEntry) {
		List<String> classNames = new ArrayList<String>();
		if (classPathEntry.isDirectory()) {
			Path root = classPathEntry.toPath();
			try (Stream<Path> paths = Files.walk(root)) {
				// Every walked path, directories included, is made relative to the root with '/'
				// separators, so root/a/b/C.class becomes a/b/C.class; addClassName discards
				// anything that is not a .class file.
				paths.forEach(path -> this.addClassName(classNames, root.relativize(path).toString().replace(File.separatorChar, '/')));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		} else if (classPathEntry.getName().endsWith(".jar") && classPathEntry.isFile()) {
			// Jar entry names already use '/', so no separator replacement is needed; files that
			// are not .jar, such as zips, are not searched.
			try (JarFile jarFile = new JarFile(classPathEntry)) {
				Enumeration<JarEntry> jarEntries = jarFile.entries();
				while (jarEntries.hasMoreElements()) {
					this.addClassName(classNames, jarEntries.nextElement().getName());
				}
			} catch (IOException ioe) {
				// Names collected before a read error stay in the list, because classNames lives
				// outside the try.
				ioe.printStackTrace();
			}
		}
		return classNames;
	}

	private void addClassName(List<String> classNames, String fileName) {
		// Nested and anonymous classes ('$'), module and package descriptors are left out.
		if (fileName.endsWith(".class") && fileName.contains("$") == false && fileName.contains("-") == false) {
			// Strips the suffix and turns the path into a package name, so
			// energy/UnitConverter.class becomes energy.UnitConverter.
			classNames.add(fileName.substring(0, fileName.length() - ".class".length()).replace('/', '.'));
		}
	}

	/**
	 * @return true if the class can be loaded, is not abstract and extends the base class
	 */
	private boolean isSelectable(String className) {
		try {
			// Passing false loads the class without running its static initializers, so the scan
			// does not execute their code. A missing dependency raises a LinkageError such as
			// NoClassDefFoundError, which yields false.
			Class<?> candidate = Class.forName(className, false, this.classLoader);
			// The base class itself is left out, and interfaces carry the abstract modifier, so
			// they are left out too.
			return candidate != this.baseClass && this.baseClass.isAssignableFrom(candidate) && Modifier.isAbstract(candidate.getModifiers()) == false;
		} catch (ClassNotFoundException | LinkageError ex) {
			return false;
		}
	}

	/**
	 * Preselects a class.
	 * @param className the fully qualified class name, null or "" for none
	 */
	public void setClassSelected(String className) {
		// A name that is not in the list, null included, clears the list selection, while the text
		// field still takes the name, so a name missing from the list can still be preselected.
		this.getJListClasses().setSelectedValue(className, true);
		this.getJTextFieldClassName().setText(className);
	}

	/**
	 * @return the class name the dialog was confirmed with, "" for none
	 */
	public String getClassSelected() {
		// Trimmed, so " a.B " is checked and returned as "a.B", and blank input counts as empty.
		return this.getJTextFieldClassName().getText().trim();
	}

	/**
	 * Sets whether the dialog may be confirmed without a class.
	 * @param allowNull true to allow an empty selection
	 */
	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	/**
	 * @return true if the dialog was last closed without OK
	 */
	public boolean isCanceled() {
		return this.canceled;
	}

	/**
	 * Showing the dialog counts as canceled until OK is pressed.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Raised before super.setVisible because that call on a modal dialog returns only
			// after the dialog is hidden; actionPerformed clears the flag in the meantime.
			this.canceled = true;
		}
		super.setVisible(visible);
	}

	/**
	 * Closes the dialog on Cancel, or on OK if the typed class extends the base class (or is
	 * empty while that is allowed); otherwise a message tells what is wrong.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonOK()) {
			String className = this.getClassSelected();
			// Empty input passes only with allowNull; canceled is then cleared and
			// getClassSelected returns "".
			if (className.isEmpty()) {
				if (this.allowNull == false) {
					// Returning keeps the dialog open with canceled still true, so the user can
					// correct the input.
					JOptionPane.showMessageDialog(this, "Please select a class.", "No class selected", JOptionPane.WARNING_MESSAGE);
					return;
				}
			} else if (this.isSelectable(className) == false) {
				String msg = "'" + className + "' is no class that extends " + this.baseClass.getName() + ".";
				JOptionPane.showMessageDialog(this, msg, "Wrong class", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Reached only for a name that passes isSelectable or for an allowed empty one; Cancel
			// skips this block, so canceled stays true.
			this.canceled = false;
		}
		// Hides the dialog after Cancel or a successful OK, which lets the blocked
		// setVisible(true) call return.
		this.setVisible(false);
	}

}
