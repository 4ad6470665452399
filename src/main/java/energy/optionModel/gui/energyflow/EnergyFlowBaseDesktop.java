/*
 * Keeps one internal frame per technical interface of the selected interface configuration, tiled
 * over the desktop. The controller's selection and option model notifications reach update, which
 * rebuilds everything through setEnergyFlowFrames. That method unregisters and removes the old
 * frames, creates new ones from the selection model, and resets the shared tool bar to its
 * disconnected state. resizeEnergyFlowPanels re-tiles the frames after every rebuild and whenever
 * the desktop is resized. The tool bar is created lazily and shared by all frames, and each frame
 * is given the desktop itself.
 */
package energy.optionModel.gui.energyflow;

import energy.OptionModelController;
import energy.OptionModelNotification;
import energy.SelectionModel.EnergyFlowType;
import energy.SelectionNotification;
import energy.optionModel.State;
import energy.optionModel.TechnicalInterface;
import energy.optionModel.TechnicalInterfaceConfiguration;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JDesktopPane;

/**
 * The desktop of the energy flows of the selected state: one {@link EnergyFlowBaseInternalFrame}
 * for each technical interface of the selected interface configuration, tiled over the desktop.
 * Its {@link EnergyFlowToolBar} belongs to the active frame.
 */
@SuppressWarnings("deprecation")
public class EnergyFlowBaseDesktop extends JDesktopPane implements Observer {

	private static final long serialVersionUID = -3018542366931860372L;

	private OptionModelController optionModelController;

	/**
	 * Created on first use by getEnergyFlowToolBar; every access goes through that getter, so the
	 * field is never used while null.
	 */
	private EnergyFlowToolBar energyFlowToolBar;

	/**
	 * The frames shown, in the order of the interfaces.
	 */
	private Vector<EnergyFlowBaseInternalFrame> energyFlowFrames = new Vector<EnergyFlowBaseInternalFrame>();

	/**
	 * The configuration and the state whose frames are shown.
	 */
	private TechnicalInterfaceConfiguration technicalInterfaceConfigurationShown;
	/**
	 * Kept so that update can tell whether a cleared selection really differs from what is shown.
	 */
	private State stateShown;

	/**
	 * Creates the desktop for the selection of the given controller and observes the controller.
	 * 
	 * @param optionModelController the controller of the option model
	 */
	public EnergyFlowBaseDesktop(OptionModelController optionModelController) {
		super();
		this.optionModelController = optionModelController;
		this.optionModelController.addObserver(this);
		// Tiling uses the current width and height, so the frames are re-tiled on every resize.
		// Before the desktop is laid out, both are 0 and every frame gets zero size until the
		// first resize.
		this.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				resizeEnergyFlowPanels();
			}
		});
		// Builds the frames of whatever is selected when the desktop is created; an empty
		// selection leaves the desktop with no frames.
		this.setEnergyFlowFrames();
	}

	/**
	 * Returns the tool bar of the desktop, which the host shows beside the desktop.
	 * 
	 * @return The energy flow tool bar.
	 */
	public EnergyFlowToolBar getEnergyFlowToolBar() {
		if (energyFlowToolBar == null) {
			energyFlowToolBar = new EnergyFlowToolBar();
		}
		return energyFlowToolBar;
	}

	/**
	 * Drops the frames shown, with their observers, and shows one frame for each interface of the
	 * selected configuration, if the selected state belongs to it. No frame is active afterwards, so
	 * the tool bar is disconnected until a frame is activated.
	 */
	private void setEnergyFlowFrames() {
		// Old frames are unregistered before removal and the list is cleared, so no frame of an
		// earlier selection stays in the list or on the desktop.
		for (EnergyFlowBaseInternalFrame frame : this.energyFlowFrames) {
			frame.deleteOptionModelObserver();
			this.remove(frame);
		}
		this.energyFlowFrames.clear();

		this.technicalInterfaceConfigurationShown = this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration();
		this.stateShown = this.optionModelController.getSelectionModel().getSelectedState();
		// Frames are built only if the selected state is one of the configuration's system states.
		// A state of another configuration, or either selection being null, leaves the desktop
		// empty.
		if (this.technicalInterfaceConfigurationShown != null && this.stateShown != null
				&& this.technicalInterfaceConfigurationShown.getSystemStates().contains(this.stateShown)) {
			for (TechnicalInterface technicalInterface : this.technicalInterfaceConfigurationShown.getTechnicalInterfaces()) {
				// Each frame gets the flow that the controller holds for this state and the
				// interface's ID.
				EnergyFlowBaseInternalFrame frame = new EnergyFlowBaseInternalFrame(this.optionModelController, this.stateShown, technicalInterface,
						this.optionModelController.getEnergyFlow(this.stateShown, technicalInterface.getInterfaceID()), this);
				this.energyFlowFrames.add(frame);
				this.add(frame);
			}
		}

		// The tool bar is reset because its listeners and elements belonged to frames that were
		// just dropped.
		this.getEnergyFlowToolBar().removeAllActionListenerOfComboBoxFlowTypeSelection();
		this.getEnergyFlowToolBar().getComboBoxFlowTypeSelection().setSelectedItem(EnergyFlowType.Select);
		this.getEnergyFlowToolBar().setMainToolBarElementsEnabled(false);
		this.getEnergyFlowToolBar().addCustomToolBarElements(null);

		this.resizeEnergyFlowPanels();
		this.repaint();
	}

	/**
	 * Tiles the frames over the desktop in a grid of about as many columns as rows; a maximized
	 * frame covers the whole desktop.
	 */
	public void resizeEnergyFlowPanels() {
		int noOfFrames = this.energyFlowFrames.size();
		// With no frames there is nothing to tile; this also keeps the divisions below from using
		// zero columns.
		if (noOfFrames == 0) return;

		// Columns is the ceiling of the square root, and rows is what those columns need. For 5
		// frames that gives 3 columns and 2 rows; on a 900 x 600 desktop each cell is 300 x 300
		// and frame 4 lands at (300, 300). Integer division drops remainders, so a few pixels at
		// the right and bottom may stay uncovered.
		int columns = (int) Math.ceil(Math.sqrt(noOfFrames));
		int rows = (int) Math.ceil((double) noOfFrames / columns);
		int width = this.getWidth() / columns;
		int height = this.getHeight() / rows;
		for (int i = 0; i < noOfFrames; i++) {
			EnergyFlowBaseInternalFrame frame = this.energyFlowFrames.get(i);
			// A maximized frame keeps covering the whole desktop after a resize instead of
			// shrinking back into its cell.
			if (frame.isMaximum()) {
				frame.setBounds(0, 0, this.getWidth(), this.getHeight());
			} else {
				frame.setBounds((i % columns) * width, (i / columns) * height, width, height);
			}
		}
	}

	/**
	 * Shows the frames anew when a state or a configuration is selected, when the selection of the
	 * shown ones is cleared, and when a technical system is loaded or created or an interface is
	 * added or edited.
	 */
	@Override
	public void update(Observable observable, Object notification) {
		if (notification instanceof SelectionNotification) {
			Object selectedObject = ((SelectionNotification) notification).getSelectedObject();
			if (selectedObject instanceof State || selectedObject instanceof TechnicalInterfaceConfiguration) {
				// Any state or configuration selection rebuilds the frames, even when the same
				// object is selected again.
				this.setEnergyFlowFrames();
			} else if (selectedObject == null
					&& (this.optionModelController.getSelectionModel().getSelectedState() != this.stateShown
					|| this.optionModelController.getSelectionModel().getSelectedTechnicalInterfaceConfiguration() != this.technicalInterfaceConfigurationShown)) {
				// A null selection rebuilds only when the selection model's state or configuration
				// no longer matches what is shown, so clearing an unrelated selection keeps the
				// frames.
				this.setEnergyFlowFrames();
			}
		} else if (notification instanceof OptionModelNotification) {
			switch (((OptionModelNotification) notification).getReason()) {
			// A new or loaded system, or an added or edited interface, can change the set of
			// interfaces or their flows, so the frames are rebuilt. All other reasons leave the
			// frames in place; the charts handle those themselves.
			case TechnicalSystemNew:
			case TechnicalSystemLoaded:
			case TechnicalInterfaceAdded:
			case TechnicalInterfaceEdited:
				this.setEnergyFlowFrames();
				break;
			default:
				break;
			}
		}
	}

}
