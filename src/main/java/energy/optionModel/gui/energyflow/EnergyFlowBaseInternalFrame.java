/*
 * Shows the energy flow of one state for one technical interface inside the desktop, with a
 * content panel picked by the flow's runtime type. The constructor registers the frame as an
 * observer of the controller and builds the frame, and setEnergyFlowPanel installs the matching
 * panel. When the frame is activated, it writes its interface and flow into the selection model,
 * binds the tool bar's flow type combo box to itself, syncs the combo and shows the panel's tool
 * bar elements. Choosing another type in the combo replaces the flow in the state's list and
 * rebuilds the panel. Selection notifications for this frame's own state and interface bring it to
 * the front, and deleteOptionModelObserver detaches both frame and panel from the controller.
 */
package energy.optionModel.gui.energyflow;

import energy.OptionModelController;
import energy.SelectionModel.EnergyFlowType;
import energy.SelectionNotification;
import energy.optionModel.AbstractEnergyFlow;
import energy.optionModel.EnergyFlow;
import energy.optionModel.EnergyFlowDynamic;
import energy.optionModel.EnergyFlowMeasured;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class EnergyFlowBaseInternalFrame extends JInternalFrame implements Observer, ActionListener{
	
	//SVUID
	private static final long serialVersionUID = -7510050918980975511L;
	
	/**
	 * The OptionModelController
	 */
	private OptionModelController optionModelController;

	/**
	 * The selected state of the model
	 */
	private State state;
	
	/**
	 * The technical interface displayed in the internal frame
	 */
	private TechnicalInterface technicalInterface;
	
	/**
	 * The energy flow of the internal frame
	 */
	private AbstractEnergyFlow energyFlow;
	
	/**
	 * And the energy flow type of the internal frame
	 */
	private EnergyFlowType energyFlowType;
	
	/**
	 * The EnergyFlowBaseDesktop
	 */
	private EnergyFlowBaseDesktop desktop;
	
	/**
	 * The tool bar's shared combo box, fetched on each activation; it stays null until the frame
	 * is first activated.
	 */
	private JComboBox<EnergyFlowType> energyFlowTypeCombo;
	
	/**
	 * The inner InternalFrameAdpter
	 */
	private InternalFrameAdapter myInterFrameAdapter;
	
	/**
	 * And a energy flow state panel, which includes the panes to shown and
	 * changed the currently state and technical interface selected in the model
	 */
	private EnergyFlowAbstractBasePanel energyFlowPanel;

	/**
	 * Creates a new instance of the EnergyFlowBaseInternalFrame
	 */
	public EnergyFlowBaseInternalFrame(OptionModelController optionModelController,
			State state, TechnicalInterface technicalInterface, AbstractEnergyFlow energyFlow,
			EnergyFlowBaseDesktop desktop) {
		// The title reads "State <stateID>: <interfaceID>", so state and technicalInterface must
		// be non-null; the flags make the frame resizable and maximizable but neither closable nor
		// iconifiable.
		super(new StringBuilder().append("State ").append(state.getStateID()).append(": ").append(technicalInterface.getInterfaceID()).toString(), true, false, true, false);
		this.optionModelController = optionModelController;
		// From here on the frame receives controller updates in update until
		// deleteOptionModelObserver is called.
		this.optionModelController.addObserver(this);
		this.state = state;
		this.technicalInterface = technicalInterface;
		this.energyFlow = energyFlow;
		
		this.desktop = desktop;
		
		// Runs last because setEnergyFlowPanel and the resize listener read the fields set above,
		// including desktop.
		this.initialize();
	}
	
	/**
	 * Initializes the gui as the layout, the size, remove the title menu and
	 * add the internal frame adapter
	 */
	private void initialize(){
		this.setPreferredSize(new Dimension(250, 250));
		this.setSize(new Dimension(250, 250));
		this.setLocation(0, 0);
		
		this.setLayout(new BorderLayout(0, 0));
		
		// Both helpers cast the UI to BasicInternalFrameUI, so a look and feel with another UI
		// class would throw ClassCastException here.
		this.removeInternalFrameDropDownMenu();
		this.removeInternalFrameToBeMoveable();
		
		this.addInternalFrameListener(this.getInternalFrameAdapter());
		
		this.setVisible(true);
		
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				super.componentResized(ce);
				// Any resize of this frame makes the desktop resize all of its energy flow panels.
				EnergyFlowBaseInternalFrame.this.desktop.resizeEnergyFlowPanels();
			}
		});
		
		this.setEnergyFlowPanel();
	}
	
	/**
	 * Removes the drop down menu "[x]" on top-left corner of frames
	 */
	private void removeInternalFrameDropDownMenu(){
		BasicInternalFrameUI ui= (BasicInternalFrameUI)this.getUI();
		Container north= ui.getNorthPane();
		// Drops the first child of the title pane, which the method comment names as the drop-down
		// menu.
		north.remove(0);
		
		north.validate();
	    north.repaint();
	}
	
	/**
	 * Removes the option, that the internal frame is moveable in the EnergyFlowBaseDesktop
	 */
	private void removeInternalFrameToBeMoveable(){
	    // With every mouse listener gone from the title pane, the frame can no longer be dragged;
	    // the loop walks the array returned by getMouseListeners, so removing listeners inside it
	    // is fine.
	    for (MouseListener listener : ((BasicInternalFrameUI)this.getUI()).getNorthPane().getMouseListeners()) {
	    	((BasicInternalFrameUI)this.getUI()).getNorthPane().removeMouseListener(listener);
	    }
	}
	
	/**
	 * Sets the EnergyFlowBasePanel as a energy flow panel and add them as a ContentePane
	 * to this internal frame
	 */
	private void setEnergyFlowPanel(){
		// The old panel and its chart must stop observing the controller before they are replaced,
		// or they would keep getting updates.
		if(this.energyFlowPanel != null){
			this.energyFlowPanel.deleteOptionModelObserver();
		}
		this.energyFlowPanel = null;
		
		// A null flow, or any type other than the three checked, falls to the selection panel and
		// the Select type.
		if(this.energyFlow instanceof EnergyFlowMeasured){
			this.energyFlowPanel = new EnergyFlowMeasuredPanel(this.optionModelController, state, technicalInterface, energyFlow);
			this.energyFlowType = EnergyFlowType.Measured;
		} else if(this.energyFlow instanceof EnergyFlowDynamic){
			this.energyFlowPanel = new EnergyFlowDynamicPanel(this.optionModelController, state, technicalInterface, energyFlow);
			this.energyFlowType = EnergyFlowType.Dynamic;
		} else if(this.energyFlow instanceof EnergyFlow){
			this.energyFlowPanel = new EnergyFlowGeneralPanel(this.optionModelController, state, technicalInterface, energyFlow);
			this.energyFlowType = EnergyFlowType.General;			
		} else {
			this.energyFlowPanel = new EnergyFlowSelectionPanel(this.optionModelController, state, technicalInterface, energyFlow);
			this.energyFlowType = EnergyFlowType.Select;			
		}
		
		// The new panel replaces the previous content pane; validate and repaint then lay it out.
		this.setContentPane(this.energyFlowPanel);
		this.validate();
	    this.repaint();
	}
	
	/**
	 * Returns the internal frame adapter of this internal frame
	 * 
	 * @return
	 * The internalFrameAdapter
	 */
	private InternalFrameAdapter getInternalFrameAdapter() {
		// Built lazily, once, so that only one adapter is ever created for this frame.
		if (this.myInterFrameAdapter == null) {
			this.myInterFrameAdapter = new InternalFrameAdapter() {

				// Selects this frame's interface and energy flow and connects the tool bar to this frame
				public void internalFrameActivated(InternalFrameEvent ife) {
					
					EnergyFlowBaseInternalFrame.this.optionModelController.getSelectionModel()
						.setSelectedTechnicalInterface(EnergyFlowBaseInternalFrame.this.technicalInterface);
					EnergyFlowBaseInternalFrame.this.optionModelController.getSelectionModel()
						.setSelectedEnergyFlow(EnergyFlowBaseInternalFrame.this.energyFlow);
					
					// The listener is attached before the combo is set below, so the resulting
					// combo event reaches actionPerformed; it changes nothing there because the
					// chosen type equals energyFlowType.
					EnergyFlowBaseInternalFrame.this.setInternalFrameToActionListenerAndEnable();
					if(EnergyFlowBaseInternalFrame.this.energyFlow == null){
						EnergyFlowBaseInternalFrame.this.energyFlowTypeCombo.getModel().setSelectedItem(EnergyFlowType.Select);
					} else if(EnergyFlowBaseInternalFrame.this.energyFlow instanceof EnergyFlowMeasured){
						EnergyFlowBaseInternalFrame.this.energyFlowTypeCombo.getModel().setSelectedItem(EnergyFlowType.Measured);
					} else if(EnergyFlowBaseInternalFrame.this.energyFlow instanceof EnergyFlowDynamic){
						EnergyFlowBaseInternalFrame.this.energyFlowTypeCombo.getModel().setSelectedItem(EnergyFlowType.Dynamic);
					} else if(EnergyFlowBaseInternalFrame.this.energyFlow instanceof EnergyFlow){
						EnergyFlowBaseInternalFrame.this.energyFlowTypeCombo.getModel().setSelectedItem(EnergyFlowType.General);
					}
					
					// Shows the custom tool bar elements of the panel this frame currently holds.
					EnergyFlowBaseInternalFrame.this.desktop.getEnergyFlowToolBar()
						.addCustomToolBarElements(EnergyFlowBaseInternalFrame.this.energyFlowPanel.getCustomToolBarElements());
				}
			};
		}
		return this.myInterFrameAdapter;
	}
	
	/**
	 * Binds the combo box shared on the tool bar to this frame: its existing listeners are removed
	 * so that only the active frame reacts, and then the main tool bar elements are enabled.
	 */
	private void setInternalFrameToActionListenerAndEnable(){
		
		this.energyFlowTypeCombo = this.desktop.getEnergyFlowToolBar().getComboBoxFlowTypeSelection();		
		this.desktop.getEnergyFlowToolBar().removeAllActionListenerOfComboBoxFlowTypeSelection();
		
		this.energyFlowTypeCombo.addActionListener(this);
		
		this.desktop.getEnergyFlowToolBar().setMainToolBarElementsEnabled(true);
	}
	
	/**
	 * Removes the internal frame and its panel as observers from the OptionModelController
	 */
	public void deleteOptionModelObserver() {
		// The panel is detached first, which also detaches its chart, and then the frame itself.
		if(this.energyFlowPanel != null){
			this.energyFlowPanel.deleteOptionModelObserver();
		}
		this.optionModelController.deleteObserver(this);
	}
	
	public void update(Observable observable, Object updateObject) {		
		if(updateObject instanceof SelectionNotification){
			SelectionNotification selection = (SelectionNotification)updateObject;
			Object selectedObject = selection.getSelectedObject();
			
			if(selectedObject instanceof TechnicalInterface
					|| selectedObject instanceof State){
				
				TechnicalInterface technicalInterfaceSelected = this.optionModelController.getSelectionModel().getSelectedTechnicalInterface();
				State stateSelected = this.optionModelController.getSelectionModel().getSelectedState();
				
				// Uses identity, not equals, so only the exact objects this frame was built with
				// match.
				if(technicalInterfaceSelected == this.technicalInterface && stateSelected == this.state){
					try {
						// Deiconifies the frame, raises it and selects it; selecting it activates
						// the frame, which runs the adapter above. A veto is only printed.
						setIcon(false);
						moveToFront();
						setSelected(true);
					}
					catch (PropertyVetoException pve) {
						pve.printStackTrace();
					}
				}
			}
		}
		
	}

	public void actionPerformed(ActionEvent ae) {
		
		// Only events from the bound combo box are handled.
		if(ae.getSource() == this.energyFlowTypeCombo){
			
			EnergyFlowType selectEnergyFlowType = (EnergyFlowType)this.energyFlowTypeCombo.getSelectedItem();
					
			// Choosing the type already shown does nothing, so the data of the current flow is
			// kept.
			if(selectEnergyFlowType != this.energyFlowType){
				
				// The old flow leaves the state's list; each new flow below carries only the
				// interface ID.
				this.state.getEnergyFlows().remove(this.energyFlow);
				
				switch(selectEnergyFlowType){
					case Select:
						this.energyFlow = null;
						break;
					case General:
						this.energyFlow = new EnergyFlow();
						
						this.energyFlow.setInterfaceID(this.technicalInterface.getInterfaceID());
						break;
					case Dynamic:
						this.energyFlow = new EnergyFlowDynamic();
						
						this.energyFlow.setInterfaceID(this.technicalInterface.getInterfaceID());
						break;
					case Measured:
						this.energyFlow = new EnergyFlowMeasured();
						
						this.energyFlow.setInterfaceID(this.technicalInterface.getInterfaceID());
						break;
				}
				
				// For Select no flow is put back, so the state has no flow for this interface.
				if(this.energyFlow != null){
					this.state.getEnergyFlows().add(this.energyFlow);
				}
				
				// For example, switching from General to Measured removes the EnergyFlow, adds a
				// new EnergyFlowMeasured, installs an EnergyFlowMeasuredPanel and sets
				// energyFlowType to Measured.
				this.setEnergyFlowPanel();
				
				// show the tool bar elements of the new panel
				this.desktop.getEnergyFlowToolBar()
				.addCustomToolBarElements(this.energyFlowPanel.getCustomToolBarElements());
			}
		}
	}
}
