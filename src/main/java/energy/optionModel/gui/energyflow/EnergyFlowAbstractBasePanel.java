package energy.optionModel.gui.energyflow;

import energy.OptionModelController;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowDynamic;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;

import java.util.Observer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The base class for the state editor panels
 * 
 */
public abstract class EnergyFlowAbstractBasePanel extends JPanel implements Observer {
	//SVUID
	private static final long serialVersionUID = -2917324150472787896L;
	
	/**
	 * The current OptionModelController
	 */
	protected OptionModelController optionModelController;

	/**
	 * State of the panel
	 */
	protected State state;

	/**
	 * Technical interface displayed in the panel
	 */
	protected TechnicalInterface technicalInterface;
	
	/**
	 * AbstractEnergyFlow shown in the panel
	 */
	protected AbstractEnergyFlow energyFlow;
	
	/**
	 * The chart panel, which is shown in the primary panel
	 */
	private EnergyFlowChartPanel chartPanel;
	
	/**
	 * The energy flow chart
	 */
	private EnergyFlowChart energyFlowChart;
	
	/**
	 * Creates the new base
	 * 
	 * @param optionModelController
	 * Current OptionModelController
	 * @param state
	 * State of the Panel
	 * @param technicalInterface
	 * The interface, which is shown in the panel
	 * @param energyFlow
	 * The energy flow, which is shown in the panel
	 */
	public EnergyFlowAbstractBasePanel(OptionModelController optionModelController, 
			State state, TechnicalInterface technicalInterface, AbstractEnergyFlow energyFlow){
		this.optionModelController = optionModelController;
		// The controller keeps this panel as an observer until deleteOptionModelObserver is
		// called, so every panel that is discarded must call it.
		this.optionModelController.addObserver(this);
		this.technicalInterface = technicalInterface;
		this.state = state;
		this.energyFlow = energyFlow;
	}

	/**
	 * Returns the current OptionModelController
	 * @return
	 * A OptionModelController
	 */
	public OptionModelController getOptionModelController() {
		return optionModelController;
	}

	/**
	 * Sets a new OptionModelController
	 * @param optionModelController
	 * The new OptionModelController
	 */
	public void setOptionModelController(OptionModelController optionModelController) {
		this.optionModelController = optionModelController;
	}

	/**
	 * Returns the current panel state
	 * @return
	 * The panel state
	 */
	public State getState() {
		return state;
	}

	/**
	 * Sets a new panel state
	 * @param state
	 * A new state
	 */
	public void setState(State state) {
		this.state = state;
	}

	/**
	 * Returns the interface, which is shown in the panel
	 * @return
	 * The technical interface
	 */
	public TechnicalInterface getTechnicalInterface() {
		return technicalInterface;
	}

	/**
	 * Sets a new technical interface
	 * @param technicalInterface
	 * The new technical interface
	 */
	public void setTechnicalInterface(TechnicalInterface technicalInterface) {
		this.technicalInterface = technicalInterface;
	}
	
	/**
	 * Return the energy flow of the panel
	 * @return
	 * The energy flow 
	 */
	public AbstractEnergyFlow getEnergyFlow() {
		return energyFlow;
	}

	/**
	 * Sets a new energy flow
	 * @param energyFlow
	 * Sets a new energy flow
	 */
	public void setEnergyFlow(AbstractEnergyFlow energyFlow) {
		this.energyFlow = energyFlow;
	}
	
	/**
	 * The internal frame adds these elements to the desktop tool bar when it is activated, and
	 * again after its flow type changes.
	 */
	public abstract Vector<JComponent> getCustomToolBarElements();

	/**
	 * Returns the chart panel
	 * 
	 * @param technicalInterface
	 * @param energyFlowChart
	 * @return
	 * Return a EnergyFlowChartPanel
	 */
	protected EnergyFlowChartPanel getEnergyFlowChartPanel(
			TechnicalInterface technicalInterface, EnergyFlowChart energyFlowChart) {
		// The panel is built on the first call only. Later calls return that first panel and
		// ignore their arguments.
		if(this.chartPanel == null){
			this.chartPanel = new EnergyFlowChartPanel(technicalInterface, energyFlowChart);
		}
		return this.chartPanel;
	}

	/**
	 * Return the EnergyFlowChart
	 * 
	 * @return
	 * Return the EnergyFlowChart
	 */
	protected EnergyFlowChart getEnergyFlowChart() {
		// The chart is created at most once, and only while an energy flow is set; with a null
		// flow this returns null. Its title is fixed at creation, so later setters do not change
		// it.
		if(energyFlowChart == null && energyFlow != null){			
			
			String energyFlowType = "";
			// The type label stays empty if the flow matches none of these classes.
			if(energyFlow instanceof EnergyFlowDynamic){
				energyFlowType = "Dynamic";
			} else if(energyFlow instanceof EnergyFlow) {
				energyFlowType = "General";
			} else if(energyFlow instanceof EnergyFlowMeasured) {
				energyFlowType = "Measured";
			}
			// Requires a non-null state and interface. Example: state "S1", interface "I2" and a
			// dynamic flow give "S1 - I2 (Dynamic)".
			String chartTitle = new StringBuilder().append(state.getStateID()).append( " - ").append(technicalInterface.getInterfaceID()).append(" (").append(energyFlowType).append(")").toString();
			
			this.energyFlowChart = new EnergyFlowChart(optionModelController, chartTitle);
		}
		return this.energyFlowChart;
	}

	/**
	 * Removes the panel and its chart as observers from the OptionModelController
	 */
	public void deleteOptionModelObserver() {
		optionModelController.deleteObserver(this);
		// When no energy flow is set there is no chart, so only the panel itself is detached.
		if(getEnergyFlowChart() != null){
			getEnergyFlowChart().deleteOptionModelObserver();
		}
	}
	
}
