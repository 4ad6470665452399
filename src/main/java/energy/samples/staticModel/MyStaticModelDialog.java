/*
 * Edits the single string of a sample static model in a modal dialog with a text field and OK and
 * Cancel buttons. The field is filled from the model's current data when it is first built. OK
 * replaces the model's data object with a new one holding the typed text, and the canceled flag
 * tells the caller afterwards whether that happened.
 */
package energy.samples.staticModel;

import energy.optionModel.gui.sysVariables.AbstractStaticModelDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The modal dialog of the sample static model {@link MyStaticModel}: it edits the value of its
 * {@link AnyDataModel}. OK gives the model the new value, Cancel or closing the window leave it.
 */
public class MyStaticModelDialog extends AbstractStaticModelDialog implements ActionListener {

	private static final long serialVersionUID = 2466311837390497183L;

	private MyStaticModel myStaticModel;
	/**
	 * True from every showing until OK is pressed, and false before the first showing.
	 */
	private boolean canceled;

	private JTextField jTextFieldValue;
	private JButton jButtonOK;
	private JButton jButtonCancel;

	/**
	 * Creates the dialog for the given static model.
	 * @param owner the owner frame
	 * @param myStaticModel the static model whose value is edited
	 */
	public MyStaticModelDialog(Frame owner, MyStaticModel myStaticModel) {
		super(owner, myStaticModel);
		this.myStaticModel = myStaticModel;
		this.initialize();
	}

	private void initialize() {
		this.setTitle("My Static Model");
		// Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
		// hidden; isCanceled then gives the outcome.
		this.setModal(true);

		JPanel jPanelValue = new JPanel(new FlowLayout(FlowLayout.LEFT));
		jPanelValue.add(new JLabel("Value:"));
		jPanelValue.add(this.getJTextFieldValue());

		JPanel jPanelButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		jPanelButtons.add(this.getJButtonOK());
		jPanelButtons.add(this.getJButtonCancel());

		this.getContentPane().add(jPanelValue, BorderLayout.CENTER);
		this.getContentPane().add(jPanelButtons, BorderLayout.SOUTH);
		this.pack();
		this.setLocationRelativeTo(this.getOwner());
	}

	private JTextField getJTextFieldValue() {
		if (jTextFieldValue == null) {
			jTextFieldValue = new JTextField(20);
			// The cast requires the model's data to be an AnyDataModel; with no data yet, the
			// field starts empty.
			AnyDataModel anyDataModel = (AnyDataModel) this.myStaticModel.getStaticDataModel();
			if (anyDataModel != null) {
				jTextFieldValue.setText(anyDataModel.getValue());
			}
		}
		return jTextFieldValue;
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
	 * @return true if the dialog was last closed without OK
	 */
	@Override
	public boolean isCanceled() {
		return this.canceled;
	}

	/**
	 * Showing the dialog counts as canceled until OK is pressed.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Reset on every showing, so an earlier OK does not carry over to the next use.
			this.canceled = true;
		}
		super.setVisible(visible);
	}

	/**
	 * OK gives the model the value of the text field; both buttons close the dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonOK()) {
			// A new data object is handed to the model rather than changing the old one, whose
			// value has no setter.
			this.myStaticModel.setStaticDataModel(new AnyDataModel(this.getJTextFieldValue().getText()));
			this.canceled = false;
		}
		// Both buttons end here, so Cancel only hides the dialog and leaves canceled true.
		this.setVisible(false);
	}

}
