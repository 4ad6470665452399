/*
 * Builds a fixed, horizontal toolbar that edits the cost model held by the option model controller
 * and keeps the parent cost panel's chart in step with it. The unit controls (cost unit text, SI
 * prefix, time unit) write straight into the cost model and then ask the panel to relabel the
 * chart axis. A combo box selects an energy carrier and connectivity pair, and the buttons set a
 * calculated or CSV-imported cost function for that pair, delete it, switch it between step and
 * line display, or set one separate state cost function. Events from the combo boxes and buttons
 * reach actionPerformed, which picks its branch by comparing the source with the lazily created
 * components; most editing paths end in setCostModel2Display, which reads the whole model back
 * into the controls and redraws the chart.
 */
package energy.evaluation.gui.costs;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.classSelection.ClassSelectionDialog;
import energy.optionModel.AbstractCostFunction;
import energy.optionModel.Connectivity;
import energy.optionModel.CostFunction;
import energy.optionModel.CostFunctionCalculated;
import energy.optionModel.CostModel;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.EnergyUnitFactorPrefixSI;
import energy.optionModel.EvaluationSettings;
import energy.optionModel.TimeUnit;
import energy.optionModel.gui.components.EnergyCarrierConnectivityComboBox;
import energy.optionModel.gui.components.EnergyCarrierConnectivityComboElement;
import energy.optionModel.gui.components.SIPrefixComboBox;
import energy.optionModel.gui.components.TimeUnitComboBox;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The toolbar is itself the ActionListener for both unit combo boxes, the carrier/connectivity
 * combo box and all five buttons, so every one of those events lands in actionPerformed.
 */
public class EnergyCostToolbar extends JToolBar implements ActionListener {

	private static final long serialVersionUID = -3039374177329816730L;

	/**
	 * Shared preferred size for the square icon buttons; it matches the toolbar's own preferred
	 * height of 26 set in initialize.
	 */
	private final Dimension jButtonSize = new Dimension(26, 26);

	/**
	 * Supplies the cost model, the evaluation settings and the global info; it stays null only
	 * with the no-argument constructor, in which case several button getters skip loading icons.
	 */
	private OptionModelController optionModelController = null;
	/**
	 * Receives the chart refresh, axis label and CSV import calls made from this toolbar.
	 */
	private EnergyCostPanel energyCostPanel = null;

	private JLabel jLabelCostUnit = null;
	private JTextField jTextFieldCostUnit = null;

	private JLabel jLabelDivider = null;
	private SIPrefixComboBox siPrefixComboBox = null;

	private JLabel jLableUnit = null;
	private TimeUnitComboBox timeUnitComboBox = null;

	private JButton jButtonCalculatedCorstFunctionForState = null;
	private EnergyCarrierConnectivityComboBox energyCarrierConnectivityComboBox = null;

	private JButton jButtonCalculatedCorstFunction = null;
	private JButton jButtonImport = null;
	private JButton jButtonDeleteCostFunction = null;

	private JButton jButtonStepSeries = null;

	/**
	 * This method initializes this
	 * 
	 */
	@Deprecated
	public EnergyCostToolbar() {
		super();
		// Builds the components without a controller or panel, so buttons whose icon depends on
		// the controller check appear without icons.
		this.initialize();
	}

	/**
	 * Creates the toolbar for the given controller and parent panel
	 * 
	 * @param optionModelController
	 *            the option model controller
	 * @param costModel
	 *            the cost model (not used)
	 * @param parentPanel
	 *            the instance of the parent
	 */
	public EnergyCostToolbar(final OptionModelController optionModelController, final CostModel costModel,
			final EnergyCostPanel parentPanel) {
		super();
		// Controller and panel must be assigned before initialize runs, because the button getters
		// test optionModelController to decide whether to load icons.
		this.optionModelController = optionModelController;
		this.energyCostPanel = parentPanel;
		this.initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setOrientation(JToolBar.HORIZONTAL);
		this.setPreferredSize(new Dimension(26, 26));
		this.setFloatable(false);

		// The add order fixes the left-to-right layout, so the unit section reads as cost unit per
		// prefixed watt and time unit; with the defaults kilo and hour it shows a cost per kWh.
		this.add(this.getJLabelCostUnit());
		this.add(this.getJTextFieldCostUnit());
		this.add(this.getJLabelDivider());
		this.add(this.getSiPrefixComboBox());
		this.add(this.getJLabelUnit());
		this.add(this.getTimeUnitComboBox());

		this.addSeparator();
		this.add(this.getJButtonCalculatedCostFunctionForState());

		this.addSeparator();
		this.add(this.getJComboBoxEnergyCarrierConnectivity());

		this.addSeparator();
		this.add(this.getJButtonCalculatedCostFunction());
		this.add(this.getJButtonImport());
		this.add(this.getJButtonDeleteCostFunction());

		this.addSeparator();
		this.add(this.getJButtonStepSeries());

		this.addSeparator();
	}

	private JTextField getJTextFieldCostUnit() {
		if (this.jTextFieldCostUnit == null) {
			this.jTextFieldCostUnit = new JTextField();
			this.jTextFieldCostUnit.setHorizontalAlignment(JTextField.CENTER);
			this.jTextFieldCostUnit.setPreferredSize(new Dimension(70, 26));
			// Every edit of the text, including the setText done in setCostModel2Display, writes
			// the text into the cost model and relabels the chart axis, so both the controller and
			// the panel must be present before the text changes.
			this.jTextFieldCostUnit.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void removeUpdate(DocumentEvent e) {
					this.setCostUnit();
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					this.setCostUnit();
				}

				@Override
				public void changedUpdate(DocumentEvent e) {
					this.setCostUnit();
				}

				private void setCostUnit() {
					// getCostModel here resolves to the enclosing toolbar's method, since the
					// anonymous listener declares none of its own.
					getCostModel().setCostUnit(jTextFieldCostUnit.getText());
					energyCostPanel.setChartAxisLabel();
				}
			});
		}
		return this.jTextFieldCostUnit;
	}

	private JLabel getJLabelCostUnit() {
		if (this.jLabelCostUnit == null) {
			this.jLabelCostUnit = new JLabel(" Cost Unit: ");
			this.jLabelCostUnit.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return this.jLabelCostUnit;
	}

	private JLabel getJLabelDivider() {
		if (this.jLabelDivider == null) {
			this.jLabelDivider = new JLabel(" / ");
			this.jLabelDivider.setFont(new Font("Dialog", Font.BOLD, 16));
		}
		return this.jLabelDivider;
	}

	private SIPrefixComboBox getSiPrefixComboBox() {
		if (this.siPrefixComboBox == null) {
			this.siPrefixComboBox = new SIPrefixComboBox();
			// The default is set before the listener is attached, so this preselection does not
			// reach actionPerformed; setCostModel2Display later replaces it with the model's
			// prefix.
			this.siPrefixComboBox.setEnergyUnitFactorPrefixSI(EnergyUnitFactorPrefixSI.KILO_K_3);
			this.siPrefixComboBox.addActionListener(this);
		}
		return this.siPrefixComboBox;
	}

	private JLabel getJLabelUnit() {
		if (this.jLableUnit == null) {
			this.jLableUnit = new JLabel("W");
			this.jLableUnit.setFont(new Font("Dialog", Font.BOLD, 12));
		}
		return this.jLableUnit;
	}

	private TimeUnitComboBox getTimeUnitComboBox() {
		if (this.timeUnitComboBox == null) {
			this.timeUnitComboBox = new TimeUnitComboBox();
			// Set before the listener is attached for the same reason as the prefix default;
			// setCostModel2Display later replaces it with the model's time unit.
			this.timeUnitComboBox.setTimeUnit(TimeUnit.HOUR_H);
			this.timeUnitComboBox.addActionListener(this);
		}
		return this.timeUnitComboBox;
	}

	private JButton getJButtonCalculatedCostFunctionForState() {
		if (this.jButtonCalculatedCorstFunctionForState == null) {
			this.jButtonCalculatedCorstFunctionForState = new JButton();
			this.jButtonCalculatedCorstFunctionForState.setToolTipText("Use addtional State Cost Function ...");
			this.jButtonCalculatedCorstFunctionForState.setPreferredSize(this.jButtonSize);
			if (this.jButtonCalculatedCorstFunctionForState != null) {
				// Red marks the state where no state cost function is defined;
				// setCostModel2Display switches between red and green from the model.
				this.jButtonCalculatedCorstFunctionForState.setIcon(GlobalInfo.getImageIcon("CalculationRed.png"));
			}
			this.jButtonCalculatedCorstFunctionForState.addActionListener(this);
		}
		return this.jButtonCalculatedCorstFunctionForState;
	}

	private JButton getJButtonCalculatedCostFunction() {
		if (this.jButtonCalculatedCorstFunction == null) {
			this.jButtonCalculatedCorstFunction = new JButton();
			this.jButtonCalculatedCorstFunction.setToolTipText("Use Calculation Class");
			this.jButtonCalculatedCorstFunction.setPreferredSize(this.jButtonSize);
			// Icons for this and the import and delete buttons are loaded only when a controller
			// was given.
			if (this.optionModelController != null) {
				this.jButtonCalculatedCorstFunction.setIcon(GlobalInfo.getImageIcon("Calculation.png"));
			}
			this.jButtonCalculatedCorstFunction.addActionListener(this);
		}
		return this.jButtonCalculatedCorstFunction;
	}

	private JButton getJButtonImport() {
		if (this.jButtonImport == null) {
			this.jButtonImport = new JButton();
			this.jButtonImport.setToolTipText("Import Data");
			this.jButtonImport.setPreferredSize(this.jButtonSize);
			if (this.optionModelController != null) {
				this.jButtonImport.setIcon(GlobalInfo.getImageIcon("MBtransImport.png"));
			}
			this.jButtonImport.addActionListener(this);
		}
		return this.jButtonImport;
	}

	private JButton getJButtonDeleteCostFunction() {
		if (this.jButtonDeleteCostFunction == null) {
			this.jButtonDeleteCostFunction = new JButton();
			this.jButtonDeleteCostFunction.setToolTipText("Delete Cost Function");
			this.jButtonDeleteCostFunction.setPreferredSize(this.jButtonSize);
			if (this.optionModelController != null) {
				this.jButtonDeleteCostFunction.setIcon(GlobalInfo.getImageIcon("Delete.png"));
			}
			this.jButtonDeleteCostFunction.addActionListener(this);
		}
		return this.jButtonDeleteCostFunction;
	}

	private JButton getJButtonStepSeries() {
		if (this.jButtonStepSeries == null) {
			this.jButtonStepSeries = new JButton();
			this.jButtonStepSeries.setPreferredSize(this.jButtonSize);
			// No icon or tooltip is set here; setButtonsForSeries sets both from the type of cost
			// function selected.
			this.jButtonStepSeries.addActionListener(this);
		}
		return this.jButtonStepSeries;
	}

	public EvaluationSettings getEvaluationSettings() {
		// Delegates to the controller, so it needs the three-argument constructor.
		return this.optionModelController.getEvaluationSettings();
	}

	public CostModel getCostModel() {
		// Delegates to the controller, so it needs the three-argument constructor; every edit path
		// in this class reads the model through this call.
		return this.optionModelController.getCostModel();
	}

	/**
	 * Enables and labels the step-series and delete buttons from the function stored for the
	 * selected pair: a tabular CostFunction allows toggling and deletion, a CostFunctionCalculated
	 * allows deletion only, and no function disables both. The icon shows the chart type a click
	 * would switch to, so a step series gets the line-chart icon.
	 */
	private void setButtonsForSeries() {
		AbstractCostFunction cf = this.optionModelController.getCostFunctionAbstract(this.getCostModel(),
				this.getEnergyCarrierSelected(), this.getConnectivitySelected());
		if (cf != null && cf instanceof CostFunction) {
			CostFunction function = (CostFunction) cf;
			if (function.isStepSeries()) {
				if (this.optionModelController != null) {
					this.getJButtonStepSeries().setIcon(GlobalInfo.getImageIcon("ChartLineChart.png"));
				}
				this.getJButtonStepSeries().setToolTipText("Switch to Line Chart");
			} else {
				if (this.optionModelController != null) {
					this.getJButtonStepSeries().setIcon(GlobalInfo.getImageIcon("ChartStepChart.png"));
				}
				this.getJButtonStepSeries().setToolTipText("Switch to Step Chart");
			}
			this.getJButtonStepSeries().setEnabled(true);
			this.getJButtonDeleteCostFunction().setEnabled(true);
		} else if (cf instanceof CostFunctionCalculated) {
			this.getJButtonStepSeries().setEnabled(false);
			this.getJButtonDeleteCostFunction().setEnabled(true);
		} else {
			// With no function the icon falls back to the line chart while the button stays
			// disabled.
			if (this.optionModelController != null) {
				this.getJButtonStepSeries().setIcon(GlobalInfo.getImageIcon("ChartLineChart.png"));
			}
			this.getJButtonStepSeries().setEnabled(false);
			this.getJButtonDeleteCostFunction().setEnabled(false);
		}
	}

	public EnergyCarrierConnectivityComboBox getJComboBoxEnergyCarrierConnectivity() {
		if (this.energyCarrierConnectivityComboBox == null) {
			this.energyCarrierConnectivityComboBox = new EnergyCarrierConnectivityComboBox();
			this.energyCarrierConnectivityComboBox.setToolTipText("Please, select the cost function to display");
			// The combo box also tracks which pairs already have a function, through
			// resetCostFunctionDefined and setCostFunctionDefined called from
			// setCostModel2Display.
			this.energyCarrierConnectivityComboBox.addActionListener(this);
		}
		return this.energyCarrierConnectivityComboBox;
	}

	public EnergyCarrier getEnergyCarrierSelected() {
		// Casts the selected item, so the combo box must hold a selected
		// EnergyCarrierConnectivityComboElement; a null selection throws NullPointerException.
		return ((EnergyCarrierConnectivityComboElement) this.getJComboBoxEnergyCarrierConnectivity()
				.getSelectedItem()).getEnergyCarrier();
	}

	public Connectivity getConnectivitySelected() {
		return ((EnergyCarrierConnectivityComboElement) this.getJComboBoxEnergyCarrierConnectivity()
				.getSelectedItem()).getConnectivity();
	}

	/**
	 * Set the displayed data
	 */
	public void refreshView() {
		this.setCostModel2Display();
	}

	/**
	 * This methods set the cost model to the display
	 */
	public void setCostModel2Display() {
		// Writing the model back into the controls fires the text listener, which stores the same
		// text in the model again before the chart is refreshed.
		this.getJTextFieldCostUnit().setText(this.getCostModel().getCostUnit());
		this.getSiPrefixComboBox().setEnergyUnitFactorPrefixSI(this.getCostModel().getSIPrefix());
		this.getTimeUnitComboBox().setTimeUnit(this.getCostModel().getTimeUnit());

		// The state button shows red with a NOT DEFINED tooltip when no state cost function
		// exists, and green with DEFINED otherwise.
		if (this.getCostModel().getStateCostFunction() == null) {
			this.getJButtonCalculatedCostFunctionForState()
					.setIcon(GlobalInfo.getImageIcon("CalculationRed.png"));
			this.getJButtonCalculatedCostFunctionForState()
					.setToolTipText("NOT DEFINED: Use addtional State Cost Function ...");
		} else {
			this.getJButtonCalculatedCostFunctionForState()
					.setIcon(GlobalInfo.getImageIcon("CalculationGreen.png"));
			this.getJButtonCalculatedCostFunctionForState()
					.setToolTipText("DEFINED: Use addtional State Cost Function ...");
		}

		// Clearing every mark first means a pair whose function was deleted no longer shows as
		// defined after the loop re-marks the remaining entries.
		this.getJComboBoxEnergyCarrierConnectivity().resetCostFunctionDefined();
		for (CostModel.CostFunctions cfSetting : this.getCostModel().getCostFunctions()) {
			this.getJComboBoxEnergyCarrierConnectivity().setCostFunctionDefined(cfSetting);
		}

		// Buttons are updated after the combo box is re-marked and before the panel redraws, so
		// the chart and the controls reflect the same model state.
		this.setButtonsForSeries();

		// Refresh the displayed chart
		this.energyCostPanel.setChartData();
		// The axis label is rebuilt from the cost unit, SI prefix and time unit just written to
		// the model.
		this.energyCostPanel.setChartAxisLabel();
	}

	/**
	 * This method allows importing cost function data
	 */
	private void setCostFunctionData() {
		// Looks up an existing setting for the selected pair; with none the file is chosen and
		// imported at once, otherwise the user first confirms replacing it.
		EnergyCarrierConnectivityComboElement ecc = (EnergyCarrierConnectivityComboElement) this
				.getJComboBoxEnergyCarrierConnectivity().getSelectedItem();
		CostModel.CostFunctions cfSetting = this.optionModelController.getCostFunctionSetting(this.getCostModel(),
				ecc.getEnergyCarrier(), ecc.getConnectivity());
		if (cfSetting == null) {
			// Select and import cost function data
			this.selectAndImportCostFunctionData();
		} else {
			// Confirm replacement
			String title = "Replace Cost Function?";
			String msg = new StringBuilder("Are you sure that you want to replace the cost function for '")
					.append(ecc.getEnergyCarrier().value()).append(" - ")
					.append(ecc.getConnectivity().value()).append("'?").toString();
			int userAnswer = JOptionPane.showConfirmDialog(this.getParent(), msg, title, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			// JOptionPane.OK_OPTION and JOptionPane.YES_OPTION share the value 0, so a Yes answer
			// in this Yes/No dialog passes the test.
			if (userAnswer == JOptionPane.OK_OPTION) {
				// Select and import cost function data
				this.selectAndImportCostFunctionData();
			}
		}

		// Runs whether the import happened, was declined or was canceled, so the display is always
		// re-read from the model.
		this.setCostModel2Display();
	}

	/**
	 * This method selects and imports cost function data
	 */
	private void selectAndImportCostFunctionData() {
		// Select and import cost function data
		JFileChooser jFileChooserImportCSV = new JFileChooser(
				this.optionModelController.getGlobalInfo().getLastSelectedDirectory());
		// The chooser opens in the last remembered directory, filtered to files with the csv
		// extension.
		jFileChooserImportCSV.setFileFilter(new FileNameExtensionFilter("CSV-File", new String[] { "csv" }));
		jFileChooserImportCSV.setDialogTitle("Import CSV-File");

		if (jFileChooserImportCSV.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Stores the chosen directory so the next chooser opens there.
			this.optionModelController.getGlobalInfo()
					.setLastSelectedDirectory(jFileChooserImportCSV.getCurrentDirectory());
			File csvFile = jFileChooserImportCSV.getSelectedFile();
			EnergyCostImportDialog importDialog = new EnergyCostImportDialog(
					this.optionModelController.getGlobalInfo().getOwnerFrameForComponent(this), csvFile);
			importDialog.setVisible(true);
			// A canceled import dialog leaves the model unchanged; otherwise the chosen column,
			// first time-stamp row and time format go to the panel together with the selected
			// pair.
			if (importDialog.isCanceled()) {
				return;
			}

			this.energyCostPanel.importDataSeriesFromCSV(importDialog.getTableModelFileData(),
					importDialog.getSelectedColumn(), importDialog.getFirstTimeStampRowIndex(),
					importDialog.getTimeFormat(), this.getEnergyCarrierSelected(), this.getConnectivitySelected());
		}
	}

	/**
	 * Set the state dependent cost function
	 */
	private void setStateCostFunction() {
		// With no state function, a fresh CostFunctionCalculated is offered and stored only if a
		// class was chosen; with one, that same object is edited in place and removed when its
		// class comes back null. allowNull true is what lets an empty choice clear the class.
		if (this.getCostModel().getStateCostFunction() == null) {
			CostFunctionCalculated cfc = this.getCostFunctionCalculated(new CostFunctionCalculated(), true);
			if (cfc.getCalculationClass() != null) {
				this.getCostModel().setStateCostFunction(cfc);
			}
		} else {
			CostFunctionCalculated cfc = this.getCostFunctionCalculated(this.getCostModel().getStateCostFunction(),
					true);
			if (cfc.getCalculationClass() == null) {
				// Disable the class use
				this.getCostModel().setStateCostFunction(null);
			}
		}
		// Refreshes the display so the state button turns red or green according to the result.
		this.setCostModel2Display();
	}

	/**
	 * Define the cost function of a class type
	 */
	private void setCostFunctionCalculated() {
		// Handles three cases for the selected pair: no entry creates one when a class is chosen,
		// a tabular function is replaced only after confirmation, and an existing calculated
		// function is edited in place.
		EnergyCarrierConnectivityComboElement ecc = (EnergyCarrierConnectivityComboElement) this
				.getJComboBoxEnergyCarrierConnectivity().getSelectedItem();
		CostModel.CostFunctions cfSetting = this.optionModelController.getCostFunctionSetting(this.getCostModel(),
				ecc.getEnergyCarrier(), ecc.getConnectivity());

		if (cfSetting == null) {
			CostFunctionCalculated cfc = this.getCostFunctionCalculated(new CostFunctionCalculated(), false);
			if (cfc.getCalculationClass() != null) {
				// The new entry stores the connectivity as its direction and is appended to the
				// model's list of cost functions.
				cfSetting = new CostModel.CostFunctions();
				cfSetting.setEnergyCarrier(ecc.getEnergyCarrier());
				cfSetting.setDirection(ecc.getConnectivity());
				cfSetting.setCostFunction(cfc);
				this.getCostModel().getCostFunctions().add(cfSetting);
			}
		} else if (cfSetting.getCostFunction() instanceof CostFunction) {
			// Confirm replacement
			String title = "Replace Cost Function?";
			String msg = new StringBuilder("Are you sure that you want to replace the cost function for '")
					.append(ecc.getEnergyCarrier().value()).append(" - ")
					.append(ecc.getConnectivity().value()).append("'?").toString();
			int userAnswer = JOptionPane.showConfirmDialog(this.getParent(), msg, title, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (userAnswer == JOptionPane.OK_OPTION) {
				// Set new cost function
				CostFunctionCalculated cfc = this.getCostFunctionCalculated(new CostFunctionCalculated(), false);
				if (cfc.getCalculationClass() != null) {
					cfSetting.setCostFunction(cfc);
				}
			}
		} else if (cfSetting.getCostFunction() instanceof CostFunctionCalculated) {
			// The existing object is edited in place, so the return value is not needed; because
			// allowNull is false, an empty choice keeps the previous class.
			this.getCostFunctionCalculated((CostFunctionCalculated) cfSetting.getCostFunction(), false);
		}

		this.setCostModel2Display();
	}

	/**
	 * Lets the user select the calculation class for the given cost function.
	 * 
	 * @param costFunctionCalculated
	 *            the cost function to edit
	 * @param allowNull
	 *            if true, an empty selection removes the calculation class
	 * @return the costFunctionCalculated
	 */
	public CostFunctionCalculated getCostFunctionCalculated(CostFunctionCalculated costFunctionCalculated,
			final boolean allowNull) {
		// An empty class name is normalized to null, so the dialog opens with no class preselected
		// instead of an empty one.
		String currClass = costFunctionCalculated.getCalculationClass();
		if (currClass != null) {
			if (currClass.equals("")) {
				currClass = null;
			}
		}

		// The class selection dialog comes from the global info, opened for the frame that owns
		// this toolbar.
		Frame owner = this.optionModelController.getGlobalInfo().getOwnerFrameForComponent(this);
		ClassSelectionDialog classSelectionDialog = this.optionModelController.getGlobalInfo()
				.getClassSelectionDialogForEvaluationCalculation(owner);
		classSelectionDialog.setClassSelected(currClass);
		classSelectionDialog.setAllowNull(allowNull);
		classSelectionDialog.setVisible(true);
		// A canceled dialog leaves the passed object untouched, and it is returned unchanged.
		if (classSelectionDialog.isCanceled() == false) {
			// With allowNull a null or empty choice clears the class; without it such a choice
			// changes nothing. So a fresh object passed with allowNull false keeps a null class,
			// which is why callers test getCalculationClass() != null before storing it.
			if (allowNull) {
				if (classSelectionDialog.getClassSelected() == null) {
					costFunctionCalculated.setCalculationClass(null);
				} else if (classSelectionDialog.getClassSelected().equals("")) {
					costFunctionCalculated.setCalculationClass(null);
				} else {
					// Change the selected evaluation class
					costFunctionCalculated.setCalculationClass(classSelectionDialog.getClassSelected());
				}
			} else {
				if (classSelectionDialog.getClassSelected() == null) {
					// Change nothing
				} else if (classSelectionDialog.getClassSelected().equals("")) {
					// Change nothing
				} else {
					// Change the selected evaluation class
					costFunctionCalculated.setCalculationClass(classSelectionDialog.getClassSelected());
				}
			}
		}

		// Returns the same instance that was passed in, modified in place.
		return costFunctionCalculated;

	}

	/**
	 * Select the actions to perform
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Sources are compared by identity; the getters return the instances created in
		// initialize, so each comparison matches only the real component.
		if (event.getSource() == this.getSiPrefixComboBox()) {
			// Prefix and time unit changes update only the model and the axis label, not the chart
			// data.
			this.getCostModel().setSIPrefix(this.getSiPrefixComboBox().getEnergyUnitFactorPrefixSI());
			this.energyCostPanel.setChartAxisLabel();
		} else if (event.getSource() == this.getTimeUnitComboBox()) {
			this.getCostModel().setTimeUnit(this.getTimeUnitComboBox().getTimeUnit());
			this.energyCostPanel.setChartAxisLabel();
		} else if (event.getSource() == this.getJButtonCalculatedCostFunctionForState()) {
			this.setStateCostFunction();
		} else if (event.getSource() == this.getJComboBoxEnergyCarrierConnectivity()) {
			// Selecting another pair only updates the buttons and redraws the chart, without
			// re-reading the unit controls from the model.
			this.setButtonsForSeries();
			this.energyCostPanel.setChartData();
		} else if (event.getSource() == this.getJButtonCalculatedCostFunction()) {
			this.setCostFunctionCalculated();
		} else if (event.getSource() == this.getJButtonImport()) {
			this.setCostFunctionData();
		} else if (event.getSource() == this.getJButtonDeleteCostFunction()) {
			// The delete button is enabled only when the selected pair has a function, and removal
			// happens only after the user confirms.
			EnergyCarrierConnectivityComboElement ecc = (EnergyCarrierConnectivityComboElement) this
					.getJComboBoxEnergyCarrierConnectivity().getSelectedItem();
			// Confirm deletion
			String title = "Delete Cost Function?";
			String msg = new StringBuilder("Are you sure that you want to delete the cost function for '")
					.append(ecc.getEnergyCarrier().value()).append(" - ")
					.append(ecc.getConnectivity().value()).append("'?").toString();
			int userAnswer = JOptionPane.showConfirmDialog(this.getParent(), msg, title, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE);
			if (userAnswer == JOptionPane.OK_OPTION) {
				// Remove the cost function
				CostModel.CostFunctions cfSetting = this.optionModelController.getCostFunctionSetting(
						this.getCostModel(), this.getEnergyCarrierSelected(), this.getConnectivitySelected());
				// The setting is looked up again for the selected pair and removed from the
				// model's list, then the whole display is refreshed so the combo box marks and
				// buttons follow.
				this.getCostModel().getCostFunctions().remove(cfSetting);
				this.setCostModel2Display();
			}
		} else if (event.getSource() == this.getJButtonStepSeries()) {
			// Only a tabular CostFunction has its step flag flipped; for other types the chart is
			// just redrawn. The chart is redrawn before the buttons are updated, so the icon then
			// offers the opposite of the new display.
			AbstractCostFunction cf = this.optionModelController.getCostFunctionAbstract(this.getCostModel(),
					this.getEnergyCarrierSelected(), this.getConnectivitySelected());
			if (cf != null && cf instanceof CostFunction) {
				CostFunction function = (CostFunction) cf;
				function.setStepSeries(!function.isStepSeries());
			}
			this.energyCostPanel.setChartData();
			this.setButtonsForSeries();
		} else {
			// Any other source is only printed to the console.
			System.out.println("Unknown action performed form: ");
		}
	}
}
