package sollera;

import energy.GlobalInfo;
import energy.OptionModelController;
import energy.optionModel.EnergyAmount;
import energy.optionModel.EnergyCarrier;
import energy.optionModel.GroupMember;
import energy.optionModel.gui.MainPanel;
import energy.schedule.ScheduleController;
import energy.schedule.gui.ScheduleMainPanel;

import sollera.evaluation.AbstractGroupEvaluationStrategy;
import sollera.evaluation.MemberEvaluationStrategy;
import sollera.gui.GroupMainPanel;
import sollera.gui.GroupTree;

import java.awt.Container;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Diese Klasse dient als Wrapper fuer GroupMember um diese in der TreeLeiste der MainPanel der GroupController grafisch anzeigen zu können. 
 *
 */
public class GroupTreeNodeObject {

	private GroupController groupController;
	private GroupMember groupMember;
	private GroupController.GroupMemberType groupMemberType;
	
	private GroupController gc;  
	private ScheduleController sc;
	private OptionModelController omc;
	private Container visualisation;
	private ImageIcon iIcon;
	private boolean visible = true;
	
	private Boolean hasConfigurationError;
	private String configurationError;
	
	// Vector welches die durch die Teilnoten verwendeten EnergyCarrier enthält.
	private Vector<EnergyCarrier> energyCarrierVector;
	// HashMap welche die durch die Teilnoten zur Verfuegung gestellten StorageCapacity enthält.
	private HashMap<EnergyCarrier, EnergyAmount> storageCapacityHash;
	// HashMap welche die durch die Teilnoten bereitgestellte StorageLoad/Surplus enthält.
	private HashMap<EnergyCarrier, EnergyAmount> storageLoadHash;
	
	// Zugeordnete EvaluationStrategien der Group-Member
	private HashMap<AbstractGroupEvaluationStrategy, MemberEvaluationStrategy> groupMemberEvaluationStrategyHash;
	
	/**
	 * Erzeugt ein neues GroupTreeNodeObject fuer den 'Aggregator'.
	 * 
	 * @param groupController the group controller
	 */
	public GroupTreeNodeObject(GroupController groupController){
		// Aggregator node: the group member and its type stay null and initiate() is not run, so
		// no member controllers exist. Other methods detect this case through
		// getGroupMember()==null.
		this.groupController = groupController;
	}
	/**
	 * Instantiates a new group tree node object.
	 * Erzeugt ein neues GroupTreeNodeObject fuer das GruppenMember Objekt.
	 * 
	 * @param groupController the group controller
	 * @param groupMember the group member
	 */
	public GroupTreeNodeObject(GroupController groupController, GroupMember groupMember) {
		this.groupController = groupController;
		this.groupMember = groupMember;
		// The type must be set before initiate(), because initiate() picks the controller to build
		// from it.
		this.groupMemberType = this.groupController.getGroupMemberType(this.groupMember);
		this.initiate();
	}

	/**
	 * Initiate.
	 */
	private void initiate(){
		// Each member type gets exactly one controller (omc, sc or gc); the other two stay null,
		// and an unmatched type leaves all three null. Each controller registers the parent
		// groupController as an observer, so changes inside a member reach the parent group.
		switch (this.groupMemberType) {
		case TechnicalSystem:
			
			this.omc = new OptionModelController(groupController.getOntologyHelper(), groupController.getGlobalInfo());
			this.omc.setTechnicalSystem(groupMember.getControlledSystem().getTechnicalSystem());
			this.omc.addObserver(groupController);
			
			break;

		case TechnicalSystemSchedule:
			
			sc = new ScheduleController(groupController.getGlobalInfo());
			sc.setSchedulelist(groupMember.getControlledSystem().getTechnicalSystemSchedules());
			sc.addObserver(groupController);
			
			break;

		case TechnicalSystemGroup:
			gc = new GroupController(groupController.getOntologyHelper(), groupController.getGlobalInfo());
			gc.setTechnicalSystemGroup(groupMember.getControlledSystem().getTechnicalSystemGroup());
			gc.addObserver(groupController);
			// For a nested group, changes to its option model controller are forwarded too, not
			// only changes to the group controller itself.
			gc.getGroupOptionModelController().addObserver(groupController);
			break;

		default:
			break;
		}
		
	}

	/**
	 * Die Container-Visualisation des GroupMembers.
	 * Koennte z.B. das MainPanel des GroupMember-Systems sein.
	 *
	 * @param visualisation the new group member visualisation
	 */
	public void setGroupMemberVisualisation(Container visualisation) {
		this.visualisation = visualisation;
	}
	/**
	 * Diese Methode erzeugt das Visualisation Container fuer das GroupMember und gibt dieses zurueck.
	 * Das Visualisation Container ist dann das MainPanel oder das ScheduleMainPanel des Systems des jweiligen Gruppenmitglieds.
	 *
	 * @return the group member visualisation
	 */
	public Container getGroupMemberVisualisation() {
		// The panel is built once and then cached. A container set through
		// setGroupMemberVisualisation is returned unchanged, and an unmatched type returns null.
		if (this.visualisation==null) {
			
			switch (this.groupMemberType) {
			case TechnicalSystem:
				// Erzeuge das MainPanel fuer das angezeigte System
				MainPanel mp = new MainPanel(omc);
				mp.setAgentGuiIntegrated();
				// The initial selection is set on the controller right after its panel is created,
				// and only on that first creation.
				this.omc.setInitialSelection();
				this.visualisation = mp;
				break;
			case TechnicalSystemSchedule:
				
				ScheduleMainPanel smp = new ScheduleMainPanel(this.sc);
				smp.setAgentGuiIntegrated();
				this.visualisation = smp;
				break;

			case TechnicalSystemGroup:
				
				GroupMainPanel gmp = new GroupMainPanel(gc);
				gmp.setAgentGuiIntegrated();
				// Marks this group panel as shown inside a parent group rather than as a top-level
				// panel.
				gmp.setIsGroupMemberPanel(true);
				gc.setInitialSelection();
				this.visualisation = gmp;
				break;
				
			default:
				break;
			}
		}
		return this.visualisation;
	}
	
	/**
	 * To string.
	 *
	 * @return the string
	 */
	@Override
	public String toString() {
		// With no caption style, the caption is the system ID alone.
		return this.toString(null);
	}
	/**
	 * Erzeugt die Ueberschrift/Bezeichnung fuer den TreeNode.
	 * Dabei definiert der uebergebene Wert 'captionStyle' wie die Ueberschrift dargestellt werden soll.
	 * 
	 * @param captionStyle
	 * @return the string
	 */
	public String toString(GroupTree.GroupNodeCaptionStyle captionStyle) {
		
		String networkID = null;
		String systemID = null;
		// - - - - - - - - - - - - - - - - - - - - - - - - -
		if (this.getGroupMember()==null) {
			// --- NetworkID und SystemID der Gruppen-Zentrale ----
			networkID = "Aggregator"; 
			// The aggregator has no member of its own, so its system ID comes from this group's
			// own technical system.
			systemID = this.groupController.getTechnicalSystemGroup().getTechnicalSystem().getSystemID();
			
		} else {
			
			networkID = this.getGroupMember().getNetworkID();
			switch (this.groupMemberType) {
			case TechnicalSystem:
				systemID = this.omc.getTechnicalSystem().getSystemID();
				break;
			case TechnicalSystemSchedule:
				systemID = this.sc.getScheduleList().getSystemID();
				break;
			case TechnicalSystemGroup:
				systemID = this.gc.getTechnicalSystemGroup().getTechnicalSystem().getSystemID();
				break;
			default:
				break;
			}
		}
		String description = null;
		// An unmatched caption style leaves the description null.
		if (captionStyle==null) {
			description = systemID;
		} else {
			switch (captionStyle) {
			case NetworkID:
				description = networkID;
				break;
			case SystemID:
				description = systemID;
				break;
			case Both:
				// For example, network ID "N1" and system ID "S1" give "N1 - S1".
				description = networkID + " - " + systemID;
				break;

			default:
				break;
			}
		}
		return description;
	}
	/**
	 * Gets the tooltip.
	 *
	 * @return the tooltip
	 */
	public String getTooltip() {
		return this.getSystemDescription(true);
	}
	/**
	 * Diese Methode erzeugt aus Network-ID und System-ID die Beschreibung eines Systems.
	 *
	 * @param useHTML the use html
	 * @return the description string
	 */
	public String getSystemDescription(boolean useHTML) {
		
		String networkID = null;
		String systemID = null;
		// - - - - - - - - - - - - - - - - - - - - - - - - -
		GroupMember gm = this.getGroupMember();
		// This resolves the IDs the same way as toString(captionStyle), but through the public
		// getters.
		if (gm==null) {
			// --- NetworkID und SystemID der Gruppen-Zentrale ----
			networkID = "Aggregator";
			systemID = this.getGroupController().getTechnicalSystemGroup().getTechnicalSystem().getSystemID();
			
		} else {
			// --- NetworkID und SystemID des GroupMembers ----
			networkID = gm.getNetworkID();
			switch (this.getGroupMemberType()) {
			case TechnicalSystem:
				systemID = this.getGroupMemberOptionModelController().getTechnicalSystem().getSystemID();
				break;
			case TechnicalSystemSchedule:
				systemID = this.getGroupMemberScheduleController().getScheduleList().getSystemID();
				break;
			case TechnicalSystemGroup:
				systemID = this.getGroupMemberGroupController().getTechnicalSystemGroup().getTechnicalSystem().getSystemID();
				break;
			default:
				break;
			}
		}
		
		String systemDescription = null;
		if (useHTML==true) {
			systemDescription = 
					"<html><body>" +
					"<b>Network-ID: </b>" + networkID + 
					"<br>" + 
					"<b>System-ID: </b>" + systemID +
					"</body></html>";
		} else {
			// For example, this gives "Network-ID: N1 - System-ID: S1".
			systemDescription = "Network-ID: " + networkID + " - System-ID: " + systemID;
			
		}
		return systemDescription;
	}

	/**
	 * Liefert das Symbol des Knotens passend zum Typ des Group-Members
	 * (System, Schedule oder Gruppe bzw. Aggregator).
	 * 
	 * @return the ImageIcon
	 */
	public Icon getNodeIcon() {
		// The icon is loaded once and cached. The aggregator and nested groups share the group
		// icon. An unmatched type leaves the icon null, so the lookup runs again on the next call.
		if (iIcon==null) {
			if (this.getGroupMember()==null) {
				// --- Member is the Aggregator-Controll-Element ----
				this.iIcon = GlobalInfo.getImageIcon("TreeIconGroupValid.png");
			} else {
				// --- Normaler Group-Member ----
				switch (this.getGroupMemberType()) {
				case TechnicalSystem:
					this.iIcon = GlobalInfo.getImageIcon("TreeIconSystemValid.png");
					break;
				case TechnicalSystemSchedule:
					this.iIcon = GlobalInfo.getImageIcon("TreeIconScheduleValid.png");
					break;
				case TechnicalSystemGroup:
					this.iIcon = GlobalInfo.getImageIcon("TreeIconGroupValid.png");
					break;
				default:
					break;
				}					
			}
		}
		return this.iIcon;
	}
	
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public GroupMember getGroupMember() {
		return groupMember;
	}
	public GroupController.GroupMemberType getGroupMemberType() {
		return groupMemberType;
	}
	public GroupController getGroupController() {
		return groupController;
	}
	public OptionModelController getGroupMemberOptionModelController() {
		return omc;
	}
	public ScheduleController getGroupMemberScheduleController() {
		return sc;
	}
	public GroupController getGroupMemberGroupController() {
		return gc;
	}
	
	/**
	 * Setzt ein Evaluations-Error des GroupMember-Nodes
	 *
	 * @param configError the new evaluation error
	 */
	public void setEvaluationError(String configError) {
		// A null argument clears the flag but keeps the previous message, so
		// getConfigurationError() can still return old text.
		if (configError!=null) {
			this.hasConfigurationError = true;
			this.configurationError = configError;
		} else {
			this.hasConfigurationError = false;
		}
	}

	/**
	 * Has configuration error.
	 *
	 * @return the boolean
	 */
	public Boolean hasConfigurationError() {
		// This returns null until setEvaluationError has been called at least once.
		return hasConfigurationError;
	}

	/**
	 * Konfigurations-Error.
	 * 
	 * @return the configuration error
	 */
	public String getConfigurationError() {
		return configurationError;
	}
	
	/**
	 * Gets the energy carrier vector.
	 *
	 * @return the Vector
	 */
	public Vector<EnergyCarrier> getEnergyCarrierVector() {
		// Created on first access, so this never returns null. Callers fill the returned vector
		// directly.
		if (this.energyCarrierVector==null) {
			this.energyCarrierVector = new Vector<EnergyCarrier>();
		}
		return this.energyCarrierVector;
	}
	/**
	 * Gets the storage capacity hash.
	 *
	 * @return the storage capacity hash
	 */
	public HashMap<EnergyCarrier, EnergyAmount> getStorageCapacityHash() {
		// Created on first access and never null. Callers put entries into the returned map
		// directly.
		if (this.storageCapacityHash==null) {
			this.storageCapacityHash = new HashMap<EnergyCarrier, EnergyAmount>();
		}
		return this.storageCapacityHash;
	}
	
	/**
	 * Gets the storage load hash.
	 *
	 * @return the storage load hash
	 */
	public HashMap<EnergyCarrier, EnergyAmount> getStorageLoadHash() {
		// Created on first access and never null. Callers put entries into the returned map
		// directly.
		if (this.storageLoadHash==null) {
			this.storageLoadHash = new HashMap<EnergyCarrier, EnergyAmount>();
		}
		return this.storageLoadHash;
	}
	
	/**
	 * Mapping- bzw. Lade-Hash: Welche EvaluationStrategy (Value) ist fuer was fuer eine GroupEvaluationStrategy (Key) konfiguriert.
	 *
	 * @return the group evaluation strategy mapping hash
	 */
	private HashMap<AbstractGroupEvaluationStrategy, MemberEvaluationStrategy> getGroupMemberEvaluationStrategyHash() {
		// Keyed by the group-level strategy. The value is the strategy configured for this member
		// under it.
		if (this.groupMemberEvaluationStrategyHash==null) {
			this.groupMemberEvaluationStrategyHash = new HashMap<AbstractGroupEvaluationStrategy, MemberEvaluationStrategy>();
		}
		return this.groupMemberEvaluationStrategyHash;
	}
	/**
	 * Resets the group member evaluation strategies.
	 */
	public void resetGroupMemberEvaluationStrategies() {
		// Drops all mappings. The next access creates a new, empty map.
		this.groupMemberEvaluationStrategyHash = null;
	}
	/**
	 * Sets the group evaluation strategy mapping.
	 *
	 * @param groupEvaluationStrategy the group evaluation strategy
	 * @param evaluationStrategy the evaluation strategy
	 */
	public void setGroupMemberEvaluationStrategy(AbstractGroupEvaluationStrategy groupEvaluationStrategy, MemberEvaluationStrategy evaluationStrategy) {
		// A null group strategy is ignored. A null member strategy removes any existing mapping
		// for that key.
		if (groupEvaluationStrategy!=null) {
			// The lock is held on the map instance that exists at the moment of the call.
			synchronized (this.getGroupMemberEvaluationStrategyHash()) {
				if (evaluationStrategy==null) {
					this.getGroupMemberEvaluationStrategyHash().remove(groupEvaluationStrategy);
				} else {
					this.getGroupMemberEvaluationStrategyHash().put(groupEvaluationStrategy, evaluationStrategy);
				}
			}
		}
	}
	public MemberEvaluationStrategy getGroupMemberEvaluationStrategy(AbstractGroupEvaluationStrategy groupEvaluationStrategy) {
		// Returns null when no member strategy is configured for the given group strategy.
		return this.getGroupMemberEvaluationStrategyHash().get(groupEvaluationStrategy);
	}
	
	
}
