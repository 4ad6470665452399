package energy.evaluation.gui.results;

import energy.GlobalInfo;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * 
 * This ToolBar is used in the {@link EvaluationDetailsJDesktop}. Currently it
 * is used to set the Synchronise Tabs flag.
 *
 */
public class EvaluationDetailsJDesktopToolBar extends JToolBar implements
		ActionListener {

	/**
	 * The button starts selected and the listener is attached afterwards. A programmatic
	 * setSelected fires no action event, so the desktop's flag is never set from here at start-up.
	 * Only later user clicks reach the desktop.
	 */
	private static final long serialVersionUID = -1659969030825814283L;

	private EvaluationDetailsJDesktop resultDesktop;

	private JToggleButton jToggleButtonSynch;

	/**
	 * The constructor triggers the initialise method.
	 * 
	 * @param resultDesktop
	 */
	public EvaluationDetailsJDesktopToolBar(
			EvaluationDetailsJDesktop resultDesktop) {
		super();
		this.resultDesktop = resultDesktop;
		this.initialzie();
	}

	/**
	 * Adds the Toggle button.
	 */
	private void initialzie() {
		this.setFloatable(false);
		add(this.getJToggleButtonSynch());
	}

	/**
	 * Create and return the "Synchronise Tab" button. By default the button is
	 * toggled.
	 * 
	 * @return
	 */
	private JToggleButton getJToggleButtonSynch() {
		if (jToggleButtonSynch == null) {
			jToggleButtonSynch = new JToggleButton("Synchronise Tabs");
			jToggleButtonSynch.setFont(new Font("Dialog", Font.BOLD, 12));
			jToggleButtonSynch.setIcon(GlobalInfo.getImageIcon("Synchronize.png"));
			jToggleButtonSynch.setSize(new Dimension(150, 26));
			jToggleButtonSynch.setPreferredSize(new Dimension(150, 26));
			// The button starts in the selected state, matching the default of synchronised tabs.
			jToggleButtonSynch.setSelected(true);
			jToggleButtonSynch.addActionListener(this);
		}
		return jToggleButtonSynch;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Only the synchronise button is registered with this listener. The new selection state is
		// passed to the desktop as is: selected means synchronised tabs.
		if (ae.getSource() == this.getJToggleButtonSynch()) {
			if (this.getJToggleButtonSynch().isSelected()) {
				this.resultDesktop.setSynchroniseTabView(true);
			} else {
				this.resultDesktop.setSynchroniseTabView(false);
			}
		}
	}
}
