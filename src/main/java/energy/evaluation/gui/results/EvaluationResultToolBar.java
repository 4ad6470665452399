/*
 * Builds a tool bar that drives the controller's evaluation process from the GUI. Start, Stop and
 * Reset call the process directly. The editable strategy combo box and the "..." class dialog both
 * go through setStrategyClassSelected, which creates a strategy and puts that strategy's own
 * components at the end of the bar. The tool bar registers itself as a listener of the process.
 * Its listener callbacks move onto the Swing event thread to update the enabled buttons and to
 * hand the process's state-variability and delta-cost graphs to the result panel.
 */
package energy.evaluation.gui.results;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.classSelection.ClassSelectionDialog;
import energy.evaluation.AbstractEvaluationStrategy;
import energy.evaluation.EvaluationProcess;
import energy.evaluation.EvaluationProcessListener;
import energy.optionModel.Schedule;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The tool bar of the {@link EvaluationResultPanel}: it starts and stops the evaluation process
 * of the controller, resets its results and selects the evaluation strategy, whose own tool bar
 * elements it shows. When a run has finished, it hands the graphs of the process to the panel.
 */
public class EvaluationResultToolBar extends JToolBar implements ActionListener, EvaluationProcessListener {

	private static final long serialVersionUID = 6202496575327452061L;

	private OptionModelController optionModelController;
	private EvaluationResultPanel evaluationResultPanel;

	/**
	 * Cached class name of the controller's default strategy. It decides whether the no-argument
	 * createEvaluationStrategy is used, and whether startEvaluation passes null instead of a class
	 * name.
	 */
	private String defaultStrategyClass;
	/**
	 * Re-entry guard. addItem and setSelectedItem on the combo box fire action events, and those
	 * reach setStrategyClassSelected again through actionPerformed. While this flag is true, those
	 * nested calls return at once.
	 */
	private boolean isUpdatingStrategy;
	/**
	 * The components this bar last added for a strategy, including their leading separator. They
	 * are kept so the next strategy switch can remove exactly these.
	 */
	private Vector<JComponent> customToolBarElements;

	private JButton jButtonStart;
	private JButton jButtonStop;
	private JButton jButtonReset;
	private JLabel jLabelStrategy;
	private JComboBox<String> jComboBoxStrategy;
	private JButton jButtonSelectStrategy;

	/**
	 * Constructor of the tool bar.
	 * @param optionModelController the controller whose evaluation process is used
	 * @param evaluationResultPanel the panel that shows the results
	 */
	public EvaluationResultToolBar(OptionModelController optionModelController, EvaluationResultPanel evaluationResultPanel) {
		this.optionModelController = optionModelController;
		this.evaluationResultPanel = evaluationResultPanel;
		this.setFloatable(false);
		this.add(this.getJButtonStart());
		this.add(this.getJButtonStop());
		this.add(this.getJButtonReset());
		this.addSeparator();
		this.add(this.getJLabelStrategy());
		this.add(this.getJComboBoxStrategy());
		this.add(this.getJButtonSelectStrategy());
		// The default strategy is selected before the listener is registered and the buttons get
		// their first enabled state.
		this.setStrategyClassSelected(this.getDefaultStrategyClass());
		// From here on, setEvaluationExecuted and resetEvaluationResults of this object receive
		// the process's notifications.
		this.getEvaluationProcess().addEvaluationProcessListener(this);
		this.setButtonsEnabled();
	}

	private EvaluationProcess getEvaluationProcess() {
		return optionModelController.getEvaluationProcess();
	}

	/**
	 * @return The class name of the default strategy of the controller.
	 */
	private String getDefaultStrategyClass() {
		if (defaultStrategyClass == null) {
			// Creates a throw-away strategy only to read its class name, once per tool bar.
			defaultStrategyClass = optionModelController.createEvaluationStrategy().getClass().getName();
		}
		return defaultStrategyClass;
	}

	private JButton getJButtonStart() {
		if (jButtonStart == null) {
			jButtonStart = new JButton("Start", GlobalInfo.getImageIcon("MBplay.png"));
			jButtonStart.setToolTipText("Start Evaluation");
			jButtonStart.addActionListener(this);
		}
		return jButtonStart;
	}
	private JButton getJButtonStop() {
		if (jButtonStop == null) {
			jButtonStop = new JButton("Stop");
			jButtonStop.setToolTipText("Stop Evaluation");
			jButtonStop.addActionListener(this);
		}
		return jButtonStop;
	}
	private JButton getJButtonReset() {
		if (jButtonReset == null) {
			jButtonReset = new JButton("Reset", GlobalInfo.getImageIcon("Delete.png"));
			jButtonReset.setToolTipText("Reset Evaluation Results");
			jButtonReset.addActionListener(this);
		}
		return jButtonReset;
	}
	private JLabel getJLabelStrategy() {
		if (jLabelStrategy == null) {
			jLabelStrategy = new JLabel(" Strategy: ");
		}
		return jLabelStrategy;
	}
	/**
	 * @return The editable combo box with the class names of the evaluation strategies.
	 */
	private JComboBox<String> getJComboBoxStrategy() {
		if (jComboBoxStrategy == null) {
			jComboBoxStrategy = new JComboBox<String>();
			// Editable so a full class name can be typed. Confirming the text fires an action
			// event that validates it through setStrategyClassSelected.
			jComboBoxStrategy.setEditable(true);
			jComboBoxStrategy.setMaximumSize(new Dimension(400, 26));
			jComboBoxStrategy.setToolTipText("Evaluation Strategy Class");
			jComboBoxStrategy.addActionListener(this);
		}
		return jComboBoxStrategy;
	}
	private JButton getJButtonSelectStrategy() {
		if (jButtonSelectStrategy == null) {
			jButtonSelectStrategy = new JButton("...");
			jButtonSelectStrategy.setToolTipText("Select Evaluation Strategy Class");
			jButtonSelectStrategy.addActionListener(this);
		}
		return jButtonSelectStrategy;
	}

	/**
	 * @return The class name of the selected strategy.
	 */
	private String getStrategyClassSelected() {
		Object selected = this.getJComboBoxStrategy().getSelectedItem();
		// A null selection becomes an empty string. setStrategyClassSelected treats that as no
		// strategy, so it warns and falls back to the default.
		return selected == null ? "" : selected.toString().trim();
	}

	/**
	 * Selects a strategy class and shows the tool bar elements of the strategy. If no strategy of
	 * the class can be created, the user is told and the default strategy is selected.
	 * @param strategyClass the full class name of the strategy
	 */
	private void setStrategyClassSelected(String strategyClass) {
		if (isUpdatingStrategy) return;
		isUpdatingStrategy = true;
		AbstractEvaluationStrategy strategy = null;
		// Three cases. The default class name uses the controller's default factory. Any other
		// non-empty name is created by name. An empty name leaves strategy null and so ends in the
		// warning below.
		if (strategyClass.equals(this.getDefaultStrategyClass())) {
			strategy = optionModelController.createEvaluationStrategy();
		} else if (strategyClass.isEmpty() == false) {
			strategy = optionModelController.createEvaluationStrategy(strategyClass);
		}
		// A failed creation by name also arrives here as null. The selection then falls back to
		// the default class, so a strategy always exists below.
		if (strategy == null) {
			JOptionPane.showMessageDialog(this, "'" + strategyClass + "' is no evaluation strategy class.", "Evaluation Strategy", JOptionPane.WARNING_MESSAGE);
			strategyClass = this.getDefaultStrategyClass();
			strategy = optionModelController.createEvaluationStrategy();
		}
		// The cast relies on the DefaultComboBoxModel a JComboBox creates by default. The check
		// keeps each class name in the list only once.
		if (((DefaultComboBoxModel<String>) this.getJComboBoxStrategy().getModel()).getIndexOf(strategyClass) < 0) {
			this.getJComboBoxStrategy().addItem(strategyClass);
		}
		this.getJComboBoxStrategy().setSelectedItem(strategyClass);
		// A strategy without custom elements, or with null, just clears the elements of the
		// previous strategy.
		this.setCustomToolBarElements(strategy.getCustomToolBarElements());
		isUpdatingStrategy = false;
	}

	/**
	 * Replaces the strategy specific elements at the end of the tool bar.
	 * @param newElements the elements of the strategy, may be null
	 */
	private void setCustomToolBarElements(Vector<JComponent> newElements) {
		// Old strategy elements are removed first, so switching strategies never stacks their
		// components.
		if (customToolBarElements != null) {
			for (JComponent element : customToolBarElements) {
				this.remove(element);
			}
		}
		customToolBarElements = new Vector<JComponent>();
		if (newElements != null && newElements.isEmpty() == false) {
			// The separator is added only together with at least one element, so no lone separator
			// is left at the end of the bar.
			JToolBar.Separator separator = new JToolBar.Separator();
			customToolBarElements.add(separator);
			customToolBarElements.addAll(newElements);
			for (JComponent element : customToolBarElements) {
				this.add(element);
			}
		}
		// Components were added or removed after the bar was shown, so the layout has to be redone
		// and the bar redrawn.
		this.revalidate();
		this.repaint();
	}

	/**
	 * Asks for a strategy class in the class selection dialog.
	 */
	private void selectStrategyClass() {
		// The dialog offers only subclasses of AbstractEvaluationStrategy and starts at the
		// current combo text. Its result is read after setVisible(true) returns.
		ClassSelectionDialog classSelectionDialog = new ClassSelectionDialog(optionModelController.getGlobalInfo().getOwnerFrameForComponent(this), AbstractEvaluationStrategy.class);
		classSelectionDialog.setClassSelected(this.getStrategyClassSelected());
		classSelectionDialog.setAllowNull(false);
		classSelectionDialog.setVisible(true);
		// A cancelled, null or empty choice leaves the current strategy unchanged.
		if (classSelectionDialog.isCanceled() == false && classSelectionDialog.getClassSelected() != null && classSelectionDialog.getClassSelected().isEmpty() == false) {
			this.setStrategyClassSelected(classSelectionDialog.getClassSelected());
		}
	}

	/**
	 * Starts the selected strategy, unless the evaluation settings are incomplete: then the user is told what is missing.
	 */
	private void startEvaluation() {
		// A non-null return is the message shown to the user, and no run is started.
		String configurationError = this.getEvaluationProcess().hasConfigurationErrors();
		if (configurationError != null) {
			JOptionPane.showMessageDialog(this, configurationError, "Start Evaluation", JOptionPane.WARNING_MESSAGE);
			return;
		}
		String strategyClass = this.getStrategyClassSelected();
		// The default strategy is requested as null, any other strategy by its class name. For
		// example, with the default selected the call is startEvaluation(null).
		this.getEvaluationProcess().startEvaluation(strategyClass.equals(this.getDefaultStrategyClass()) ? null : strategyClass);
		// Right after a start this disables Start, Reset and the strategy selection, and enables
		// Stop.
		this.setButtonsEnabled();
	}

	/**
	 * Enables start, reset and the strategy selection while no evaluation runs, stop while one runs.
	 */
	private void setButtonsEnabled() {
		boolean running = this.getEvaluationProcess().isRunning();
		this.getJButtonStart().setEnabled(running == false);
		this.getJButtonStop().setEnabled(running);
		this.getJButtonReset().setEnabled(running == false);
		this.getJComboBoxStrategy().setEnabled(running == false);
		this.getJButtonSelectStrategy().setEnabled(running == false);
	}

	/**
	 * Hands the graphs of the evaluation process to the result panel.
	 */
	private void setEvaluationGraphs() {
		evaluationResultPanel.setEvaluationGraphStateVariability(this.getEvaluationProcess().getGraphForStateVariability());
		evaluationResultPanel.setEvaluationGraphDeltaCosts(this.getEvaluationProcess().getGraphForDeltaCosts());
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == this.getJButtonStart()) {
			this.startEvaluation();
		} else if (ae.getSource() == this.getJButtonStop()) {
			this.getEvaluationProcess().stopEvaluation();
		} else if (ae.getSource() == this.getJButtonReset()) {
			this.getEvaluationProcess().resetEvaluationProcess();
		} else if (ae.getSource() == this.getJComboBoxStrategy()) {
			// Fires both for a typed name and for a picked list item. Calls made while a strategy
			// is being set are ignored through isUpdatingStrategy.
			this.setStrategyClassSelected(this.getStrategyClassSelected());
		} else if (ae.getSource() == this.getJButtonSelectStrategy()) {
			this.selectStrategyClass();
		}
	}

	@Override
	public void setEvaluationExecuted(final boolean bEvaluationExecuted) {
		// The callback can come from any thread. invokeLater moves the Swing changes onto the
		// event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setButtonsEnabled();
				// The buttons are updated on every call. The graphs are handed over only when the
				// call reports an executed evaluation.
				if (bEvaluationExecuted) {
					setEvaluationGraphs();
				}
			}
		});
	}
	/**
	 * Single results are not used by the tool bar. Only whole runs and resets change what it
	 * shows.
	 */
	@Override
	public void addEvaluationResult(Schedule evaluationResult) {
	}
	@Override
	public void removeEvaluationResult(Schedule evaluationResult) {
	}
	@Override
	public void resetEvaluationResults() {
		// After a reset the panel receives the process's current graphs on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				setEvaluationGraphs();
			}
		});
	}

}
