package sollera.gui;

import energy.GlobalInfo;
import energy.SelectionNotification;
import energy.optionModel.GroupMember;
import energy.optionModel.gui.MainPanel;
import energy.optionModel.gui.StatusBar;
import energy.optionModel.gui.common.VerticalLabelUI;

import sollera.GroupController;
import sollera.GroupNotification;
import sollera.GroupTreeNodeObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This class is the main GUI for use of group of systems.
 */
public class GroupMainPanel extends JPanel implements Observer {

	/** generated serialVersionUID */
	private static final long serialVersionUID = -3309028622532600984L;

	/** The group controller. */
	private GroupController groupController;
	private boolean isGroupMemberPanel;
	
	private Container parentWindowOrContainer;
	private boolean isAgentGuiIntegrated;
	
	private JComponent jComponentCenter;
	
	private JSplitPane jSplitPaneOverview;
	
	private JPanel jPanelLeftComponent;
	private JScrollPane jScrollPaneTree;
	private GroupTree groupTree;
	private GroupTreeControl groupTreeControl;
	
	private MainPanel mainPanel4GroupTS;
	
	private JSplitPane jSplitPaneSubSystems;
	
	private GroupMainPanelToolBar toolBar;
	private StatusBar statusBar;

	private JPanel jPanelTop;
	
	private JTabbedPane jTabbedPaneMain;
	
	private GroupMemberTableSelection jPanelGroupMemberTableSelection;
	private JPanel jPanelEmptyTechnicalSystemGroup;
	private JButton jButtonAddTechnicalSystem;
	
	
	/**
	 * Instantiates a new group main panel.
	 */
	public GroupMainPanel() {
		super();
		initialize();
	}

	/**
	 * Instantiates a new group main panel.
	 *
	 * @param groupController the group controller
	 */
	public GroupMainPanel(GroupController groupController) {
		super();
		this.groupController = groupController;
		initialize();
		// By now initialize has created a controller if none was passed, so GroupLoaded is always
		// sent. It goes out after initialize so this panel, already registered as observer,
		// receives it.
		if (this.groupController!=null) {
			this.groupController.setChangedAndNotifyObservers(new GroupNotification(GroupNotification.Reason.GroupLoaded, null));
		}
	}
	
	/**
	 * Instantiates a new group main panel.
	 *
	 * @param parentJFrame the parent j frame
	 */
	public GroupMainPanel(JFrame parentJFrame) {
		super();
		this.parentWindowOrContainer = parentJFrame;
		// Closing is routed through closeOptionModelGUI, so the window is disposed only if the
		// controller reports it closable.
		parentJFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		parentJFrame.addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent we) {
				closeOptionModelGUI();
			}
		});
		initialize();
	}

	/**
	 * Instantiates a new group main panel.
	 *
	 * @param parentJDialog the parent j dialog
	 */
	public GroupMainPanel(JDialog parentJDialog) {
		super();
		this.parentWindowOrContainer = parentJDialog;
		parentJDialog.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		parentJDialog.addWindowListener(new WindowAdapter() {
			@Override public void windowClosing(WindowEvent we) {
				closeOptionModelGUI();
			}
		});
		initialize();
	}

	/**
	 * Instantiates a new group main panel.
	 *
	 * @param parentJInternalFrame the parent j internal frame
	 */
	public GroupMainPanel(JInternalFrame parentJInternalFrame) {
		super();
		this.parentWindowOrContainer = parentJInternalFrame;
		parentJInternalFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		parentJInternalFrame.addInternalFrameListener(new InternalFrameAdapter() {
			@Override public void internalFrameClosing(InternalFrameEvent ife) {
				closeOptionModelGUI();
			}
		});
		initialize();
	}

	/**
	 * Enables integration of this Option Model GUI into the 
	 * GUI of a(n) software agent.
	 */
	public void setAgentGuiIntegrated() {
		this.getMainPanelToolBar().setAgentGuiIntegrated();
		// The status bar is removed here, and a later call to setComponentsForUseCase in overview
		// mode leaves it out.
		this.remove(this.getStatusBar());
		this.isAgentGuiIntegrated = true;
	}
	/**
	 * Returns whether the MainPanel is used in an Agent GUI.
	 *
	 * @return true, if is agent gui integrated
	 */
	public boolean isAgentGuiIntegrated() {
		return isAgentGuiIntegrated;
	}
	
	/**
	 * Returns whether the Option Model controller is closable and 
	 * closes the Option Model GUI.
	 *
	 * @return true, if successful
	 */
	public boolean closeOptionModelGUI() {
		if (this.getGroupController().isClosable(this)) {
			// If there is no window parent (controller or no-arg constructor), nothing is
			// disposed, but true is still returned.
			if (parentWindowOrContainer instanceof JFrame) {
				((JFrame) parentWindowOrContainer).dispose();
			} else if (parentWindowOrContainer instanceof JDialog) {
				((JDialog) parentWindowOrContainer).dispose();
			} else if (parentWindowOrContainer instanceof JInternalFrame) {
				((JInternalFrame) parentWindowOrContainer).dispose();
			}
			return true;
		} else {
			// --- It can not be closed ---------
			return false;
		}	
	}

	/**
	 * Initialize the GUI.
	 */
	private void initialize() {
		// Registered before any component is built, so notifications sent during or after
		// construction reach this panel.
		this.getGroupController().addObserver(this);
		this.setSize(new Dimension(800, 641));
		this.setPreferredSize(new java.awt.Dimension(800, 641));
		this.setLayout(new BorderLayout(0, 0));
		this.setComponentsForUseCase();
	}
	
	/**
	 * Sets the components for the requested use case GUI.
	 */
	private void setComponentsForUseCase() {
		
		// --- Clean up first ------------------------------
		if (jComponentCenter!=null) {
			// The old center is removed first. Otherwise it stays a child of this panel after the
			// new one takes the CENTER slot.
			this.remove(jComponentCenter);
		}
		// --- Build up GUI for required use case -----------
		if (this.isGroupMemberPanel()==false) {
			// ----------------------------------------------
			// --- Overview of system group ------------------
			this.add(this.getMainPanelToolBar(), BorderLayout.NORTH);
			this.jComponentCenter = this.getJSplitPaneOverview();
			// The MainPanel taken out in member mode goes back to tab 0.
			this.getJTabbedPaneMain().setComponentAt(0, this.getMainPanel4GroupTechnicalSystem());
			if (this.isAgentGuiIntegrated()==false) {
				this.add(this.getStatusBar(), BorderLayout.SOUTH);
			}
			
			// --- Set the main panel as GUI Element --------
			DefaultMutableTreeNode rootNode = groupController.getGroupTreeModel().getRootNode();
			GroupTreeNodeObject gtno = (GroupTreeNodeObject) rootNode.getUserObject();
			gtno.setGroupMemberVisualisation(this);
			
		} else {
			// ----------------------------------------------
			// --- Visualisation of a group member -----------
			this.remove(this.getMainPanelToolBar());
			// This MainPanel is the same instance shown in tab 0 of the overview. A Swing
			// component has only one parent, so it is taken out of tab 0 first; the tab stays.
			this.getJTabbedPaneMain().setComponentAt(0, null);
			this.jComponentCenter = this.getMainPanel4GroupTechnicalSystem();
			// The tabbed pane hides it while another tab is selected.
			this.jComponentCenter.setVisible(true);
			this.remove(this.getStatusBar());
		}
		this.add(jComponentCenter, BorderLayout.CENTER);
	}
	// --------------------------------------------------
	// --- From here, all GUI elements and controllers --
	// --- are getting defined and instantiated ---------
	// --------------------------------------------------
	
	/**
	 * Specifies if this panel is used as group member.
	 *
	 * @param isGroupMemberPanel true, if this panel is a group member panel
	 */
	public void setIsGroupMemberPanel(boolean isGroupMemberPanel) {
		this.isGroupMemberPanel = isGroupMemberPanel;
		// Rebuilds the layout at once: member mode shows only the MainPanel, overview shows
		// toolbar, split pane and status bar.
		this.setComponentsForUseCase();
	}
	/**
	 * Returns whether this panel is used as group member.
	 *
	 * @return true, if is group member panel
	 */
	public boolean isGroupMemberPanel() {
		return isGroupMemberPanel;
	}
	
	/**
	 * Returns the group controller.
	 *
	 * @return the group controller
	 */
	public GroupController getGroupController() {
		if (groupController==null) {
			groupController = new GroupController();
		}
		return groupController;
	}
	/**
	 * Returns the Main Panel ToolBar.
	 * @return the main panel tool bar
	 */
	public GroupMainPanelToolBar getMainPanelToolBar() {
		if (toolBar == null) {
			toolBar = new GroupMainPanelToolBar(getGroupController(), this);
		}
		return toolBar;
	}
	/**
	 * This method initializes statusBar	
	 * 	
	 * @return StatusBar	
	 */
	private StatusBar getStatusBar() {
		if (statusBar == null) {
			statusBar = new StatusBar(getGroupController());
		}
		return statusBar;
	}
	/**
	 * Returns the split pane which contains the group tree and the main tabbed pane.
	 *
	 * @return the j split pane overview
	 */
	private JSplitPane getJSplitPaneOverview() {
		if (jSplitPaneOverview == null) {
			jSplitPaneOverview = new JSplitPane();
			jSplitPaneOverview.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			jSplitPaneOverview.setOneTouchExpandable(true);
			jSplitPaneOverview.setLeftComponent(getJPanelLeft());
			jSplitPaneOverview.setRightComponent(getJTabbedPaneMain());
			jSplitPaneOverview.setDividerLocation(250);
		}
		return jSplitPaneOverview;
	}
	/**
	 * This method initializes jPanelLeftComponent	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelLeft() {
		if (jPanelLeftComponent == null) {
			jPanelLeftComponent = new JPanel();
			jPanelLeftComponent.setLayout(new BorderLayout(5, 0));
			jPanelLeftComponent.add(getJScrollPaneTree(), BorderLayout.CENTER);
			jPanelLeftComponent.add(getGroupTreeControl(), BorderLayout.SOUTH);
		}
		return jPanelLeftComponent;
	}
	/**
	 * This method initializes jScrollPaneTree	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPaneTree() {
		if (jScrollPaneTree == null) {
			jScrollPaneTree = new JScrollPane();
			jScrollPaneTree.setViewportView(getJTreeGroup());
		}
		return jScrollPaneTree;
	}
	/**
	 * This method initializes groupTree	
	 * 	
	 * @return the group tree	
	 */
	private GroupTree getJTreeGroup() {
		if (groupTree == null) {
			groupTree = new GroupTree(this.getGroupController());
		}
		return groupTree;
	}
	/**
	 * This method initializes groupTreeControl	
	 * 	
	 * @return the group tree control	
	 */
	private GroupTreeControl getGroupTreeControl() {
		if (groupTreeControl == null) {
			groupTreeControl = new GroupTreeControl(this.getGroupController(), this.getJTreeGroup());
		}
		return groupTreeControl;
	}
	
	/**
	 * Returns the main tabbed pane with the system definition and the sub-systems tab.
	 *
	 * @return the main tabbed pane
	 */
	private JTabbedPane getJTabbedPaneMain() {
		if (jTabbedPaneMain == null) {
			
			jTabbedPaneMain = new JTabbedPane();
			jTabbedPaneMain.setTabPlacement(JTabbedPane.LEFT);
			
			// Narrow, tall labels with a vertical UI suit tabs placed on the left.
			Dimension labelSize = new Dimension(10, 120);
			Font font = new Font("Dialog", Font.BOLD, 11);
			
			// --- Tab 1 ------------------------------------------
			JLabel labelTab1 = new JLabel("System Definition");
			labelTab1.setFont(font);
			labelTab1.setHorizontalAlignment(SwingConstants.CENTER);
			labelTab1.setUI(new VerticalLabelUI(false));
			labelTab1.setSize(labelSize);
			labelTab1.setPreferredSize(labelSize);
			jTabbedPaneMain.addTab("System Definition", this.getMainPanel4GroupTechnicalSystem());
			// update() relies on these indexes: 0 is the system definition and 1 is the
			// sub-systems tab. Keep the tab order.
			jTabbedPaneMain.setTabComponentAt(0, labelTab1);
			jTabbedPaneMain.setToolTipTextAt(0, "Definition of the Technical System Group");
			
			// --- Tab 2 ------------------------------------------
			JLabel labelTab2 = new JLabel("Sub-Systems");
			labelTab2.setFont(font);
			labelTab2.setHorizontalAlignment(SwingConstants.CENTER);
			labelTab2.setUI(new VerticalLabelUI(false));
			labelTab2.setSize(labelSize);
			labelTab2.setPreferredSize(labelSize);
			jTabbedPaneMain.addTab("Sub-Systems", this.getJSplitPaneSubSystems());
			jTabbedPaneMain.setTabComponentAt(1, labelTab2);
			jTabbedPaneMain.setToolTipTextAt(1, "Sub-Systems of the Group");
			
		}
		return jTabbedPaneMain;
	}

	/**
	 * Gets the main panel for group technical system.
	 *
	 * @return the main panel for group technical system
	 */
	public MainPanel getMainPanel4GroupTechnicalSystem() {
		if (mainPanel4GroupTS==null) {
			// Reads the field directly, so this must not run before getGroupController has created
			// the controller.
			mainPanel4GroupTS = new MainPanel(groupController.getGroupOptionModelController());
			mainPanel4GroupTS.setAgentGuiIntegrated();
		}
		return mainPanel4GroupTS;
	}

	/**
	 * Returns the j split pane sub systems.
	 *
	 * @return the j split pane sub systems
	 */
	private JSplitPane getJSplitPaneSubSystems() {
		if (jSplitPaneSubSystems == null) {
			jSplitPaneSubSystems = new JSplitPane();
			jSplitPaneSubSystems.setOrientation(JSplitPane.VERTICAL_SPLIT);
			jSplitPaneSubSystems.setOneTouchExpandable(true);
			jSplitPaneSubSystems.setTopComponent(this.getJPanelTop());
			jSplitPaneSubSystems.setBottomComponent(this.getJPanelEmptyTechnicalSystemGroup());
			jSplitPaneSubSystems.setDividerLocation(150);
		}
		return jSplitPaneSubSystems;
	}

	/**
	 * This method initializes jPanelTop	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTop() {
		if (jPanelTop == null) {
			jPanelTop = new JPanel();
			jPanelTop.setLayout(new BorderLayout(0, 0));
			jPanelTop.add(this.getJPanelGroupMemberTableSelection(), BorderLayout.CENTER);
		}
		return jPanelTop;
	}

	/**
	 * This method initializes groupMemberTableSelection	
	 * 	
	 * @return the group member table selection	
	 */
	private GroupMemberTableSelection getJPanelGroupMemberTableSelection() {
		if (jPanelGroupMemberTableSelection == null) {
			jPanelGroupMemberTableSelection = new GroupMemberTableSelection(this.getGroupController());
		}
		return jPanelGroupMemberTableSelection;
	}

	/**
	 * Sets the selected technical system.
	 *
	 * @param groupMember the new selected technical system
	 */
	private void setSelectedTechnicalSystem(GroupMember groupMember) {
		
		Component displayComponent = null;
		if (groupMember==null) {
			// With no member selected, the placeholder with the add button fills the lower pane.
			displayComponent = this.getJPanelEmptyTechnicalSystemGroup();
		} else {
			displayComponent = this.getGroupController().getVisualisation(groupMember);
		}
		// Swapping the bottom component can move the divider, so its position is saved and
		// restored to keep the user's split.
		int divLocation = this.getJSplitPaneSubSystems().getDividerLocation();
		this.getJSplitPaneSubSystems().setBottomComponent(displayComponent);
		this.getJSplitPaneSubSystems().setDividerLocation(divLocation);
	}

	/**
	 * Returns the j panel empty technical system group.
	 *
	 * @return the j panel empty technical system group
	 */
	private JPanel getJPanelEmptyTechnicalSystemGroup() {
		if (jPanelEmptyTechnicalSystemGroup == null) {
			GridBagLayout gridBagLayout = new GridBagLayout();
			// A single cell with weight 1.0 takes all the space, and the trailing zero entries add
			// no visible column, so the button sits centered.
			gridBagLayout.columnWidths = new int[]{1, 0};
			gridBagLayout.rowHeights = new int[]{1, 0};
			gridBagLayout.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gridBagLayout.rowWeights = new double[]{1.0, Double.MIN_VALUE};
			GridBagConstraints buttonConstraints = new GridBagConstraints();
			buttonConstraints.gridx = 0;
			buttonConstraints.gridy = 0;
			jPanelEmptyTechnicalSystemGroup = new JPanel();
			jPanelEmptyTechnicalSystemGroup.setLayout(gridBagLayout);			
			jPanelEmptyTechnicalSystemGroup.add(getJButtonAddTechnicalSystem(), buttonConstraints);			
		}
		return jPanelEmptyTechnicalSystemGroup;
	}
	
	/**
	 * Returns the button that adds a new technical system and selects it.
	 *
	 * @return the add technical system button
	 */
	private JButton getJButtonAddTechnicalSystem() {
		if (jButtonAddTechnicalSystem == null) {
			jButtonAddTechnicalSystem = new JButton("Add Technical System");
			jButtonAddTechnicalSystem.setToolTipText("Add Technical System");
			if (this.getGroupController()!=null)  {
				jButtonAddTechnicalSystem.setIcon(GlobalInfo.getImageIcon("ListPlus.png"));
			}
			jButtonAddTechnicalSystem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					GroupMember gm = getGroupController().addTechnicalSystem();
					// The new member is selected right away so it becomes the current member.
					getGroupController().getSelectionModel().setSelectedGroupMember(gm);
				}
			});
		}
		return jButtonAddTechnicalSystem;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object updateObject) {
		
		if (updateObject instanceof SelectionNotification) {
			SelectionNotification sn = (SelectionNotification) updateObject;
			// The empty panel is shown only if the model also has no selected member. A null in
			// the notification alone does not clear the view. Objects that are neither null nor a
			// GroupMember are ignored.
			if (sn.getSelectedObject()==null && this.getGroupController().getSelectionModel().getSelectedGroupMember()==null) {
				this.setSelectedTechnicalSystem(null);
				// The tabbed pane is only on screen in overview mode. Calling its getter in member
				// mode would just build it for nothing.
				if (this.isGroupMemberPanel()==false) {
					this.getJTabbedPaneMain().setSelectedIndex(0);
				}
				
			} else if (sn.getSelectedObject() instanceof GroupMember) {
				GroupMember gm = (GroupMember) sn.getSelectedObject();
				this.setSelectedTechnicalSystem(gm);
				if (this.isGroupMemberPanel()==false) {
					this.getJTabbedPaneMain().setSelectedIndex(1);
				}
				
			}
			
		}
		
	}

}
