/*
 * Shows a modal, undecorated dialog that stacks buttons in a column and reports which one the user
 * clicked. Callers add buttons through add and then call setVisible(true), which appends a Cancel
 * button once and resizes the window so every added button shares the widest preferred width.
 * Because the dialog is modal, that call blocks until a click or the Escape key hides it. Added
 * buttons and Cancel all route clicks to actionPerformed, which records the clicked button (unless
 * it is Cancel) and hides the dialog, after which getActionSource returns that button.
 */
package energy.optionModel.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

//Modales, rahmenloses Fenster mit Schaltflächen
public class JPopupMenueModal extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1411939972232590870L;

	/**
	 * Used both as FlowLayout's horizontal and vertical gap and as the margin in adjustSize, so
	 * changing it changes both.
	 */
	private int gapSize = 5;
	
	private JButton jButtonCancel;
	/**
	 * Stays null when only Cancel or Escape closed the dialog; nothing resets it, so a dialog
	 * shown again keeps the earlier choice.
	 */
	private JButton actionSource;

	public JPopupMenueModal(Dialog owner) {
		super(owner);
		initialize();
	}
	
	public JPopupMenueModal(Frame owner) {
		super(owner);
		initialize();
	}

	public JPopupMenueModal(Window owner) {
		super(owner);
		initialize();
	}

	private void initialize() {
		this.setModal(true);
		this.setUndecorated(true);
		registerEscapeKeyStroke();
		this.setSize(100, 150);
		this.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, gapSize, gapSize));
	}

	
	//Registrieren der ESC-Taste auf diese Komponente
	private void registerEscapeKeyStroke() {
		ActionListener listener = new ActionListener() {
			public final void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		// The final true makes the stroke fire on key release; Escape only hides the dialog and
		// leaves actionSource untouched.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, true);
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets Escape work while any button inside the root
		// pane has focus.
		getRootPane().registerKeyboardAction(listener, keyStroke, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * setVisible treats a null field as "Cancel not yet added", so calling this getter before the
	 * first showing would keep Cancel out of the dialog.
	 */
	private JButton getJButtonCancel() {
		if (this.jButtonCancel == null) {
			this.jButtonCancel = new JButton("Cancel");
			this.jButtonCancel.setFont(new Font("Dialog", Font.BOLD, 12));
			this.jButtonCancel.setForeground(new Color(163, 0, 0));
			this.jButtonCancel.addActionListener(this);
		}
		return this.jButtonCancel;
	}
	
	/**
	 * Sets the shared bold font and registers this dialog as listener so the click ends the modal
	 * wait; components added through other add overloads get neither.
	 */
	public Component add(JButton newJButton) {
		if (newJButton != null) {
			newJButton.setFont(new Font("Dialog", Font.BOLD, 12));
			newJButton.addActionListener(this);
		}
		return this.getContentPane().add(newJButton);
	}
	
	@Override
	public void setVisible(boolean setVisible) {
		if (setVisible) {
			// Cancel is therefore appended once, after the buttons added before the first showing,
			// and buttons added later land below it.
			if (this.jButtonCancel == null) {
				this.getContentPane().add(getJButtonCancel());
			}
			// Recomputed on every showing so buttons added between showings are measured too.
			adjustSize();
		}
		super.setVisible(setVisible);
	}
	
	//Es werden alle Komponenten in eine Spalte angeordnet. Alle Komponenten bekommen die gleiche breite.
	private void adjustSize() {
		//a) Maximale Breite finden
		int newWidth = 0;
		// Height sums every component's preferred height, and width takes the largest; buttons of
		// 80x26 and 120x26 plus Cancel 75x26 give width 120 and height 78.
		int newHeight = 0;
		for (int i = 0; i < this.getContentPane().getComponentCount(); i++) {
			Component comp = this.getContentPane().getComponent(i);
			newHeight = newHeight + (int)comp.getPreferredSize().getHeight();
			if (comp.getPreferredSize().getWidth() > newWidth) newWidth = (int)comp.getPreferredSize().getWidth();
		}
		//b) Breite einsetzen und Layout aktualisieren
		int gaps = 0;
		for (int i = 0; i < this.getContentPane().getComponentCount(); i++) {
			Component comp = this.getContentPane().getComponent(i);
			if (comp instanceof JButton) {
				// Cancel keeps its own preferred width and adds no gap.
				if (comp != this.getJButtonCancel()) {
					Dimension newSize = new Dimension(newWidth, (int)comp.getPreferredSize().getHeight());
					comp.setSize(newSize);
					comp.setPreferredSize(newSize);
					gaps++;
				}
			}
		}
		// With gapSize 5, two buttons and Cancel as above give 130 by 78 + 2*2*5 = 98; the window
		// is too narrow for two buttons side by side, so the centered FlowLayout puts one per row.
		this.setSize(newWidth + (2 * this.gapSize), newHeight + ( gaps * 2 * this.gapSize));	
		// Re-lays out the content pane with the new preferred sizes.
		this.validate();
		this.repaint();
	}
	
	/**
	 * The cast holds for sources registered through add or getJButtonCancel, which are all
	 * JButtons.
	 */
	public void actionPerformed(ActionEvent ae) {
		//Es wird nur die Quelle einer gewählten Schaltfläche gehalten, nicht die von Cancel
		if (ae.getSource() != this.getJButtonCancel()) this.actionSource = (JButton)ae.getSource();
		//Das Fenster muss verschwinden
		this.setVisible(false);
	}

	public JButton getActionSource() {
		return actionSource;
	}

}
