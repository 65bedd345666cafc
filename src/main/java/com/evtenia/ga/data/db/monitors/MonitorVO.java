package com.evtenia.ga.data.db.monitors;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.crypto.EncryptionTool;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.monitors.ActionType;
import com.evtenia.ga.core.monitors.MonitorRunningStatus;
import com.evtenia.ga.core.monitors.MonitorType;
import com.evtenia.ga.data.db.domain.DomainVO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 * Represents a monitor together with its trigger and action. 
 */
public class MonitorVO implements Serializable {
	/**
	 * Changing this value makes monitors serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -153040177482106599L;
	private int id = 0;
	private String name = null;
	private String description = null;
	private String status = null;
	private MonitorType monitorType = null;
	private String triggerDefinition = null;
	/**
	 * A value of -1 marks an unset fire time to the formatting getters. The 0 default is not
	 * treated that way.
	 */
	private long previousFireTime = 0;
	private long nextFireTime = 0;
	private MonitorRunningStatus runningStatus = null;
	private int numFires = 0;
	private int numMisfires = 0;
	private String createdBy = null;
	private Timestamp createdOn = null;
	private String modifiedBy = null;
	private Timestamp modifiedOn = null;
	private ActionType actionType = null;
	private String actionXml = null;
	private long actionLastRunTime = 0;
	private long actionRunCount = 0;
	private String monitorDefinitionXml = null;
	private String systemName = null;
	private int domainId = 0;
	private String project = null;
	private String runUser = null;
	/**
	 * This field holds the encrypted password, not plain text. getDecryptedPassword and
	 * setDecryptedPassword do the conversion.
	 */
	private String password = null;
	private int agentId = 0;
	private int agentGroupId = 0;
	
	/**
	 * MonitorVO constructor. Creates a default monitor. 
	 */
	public MonitorVO() { }
	
	/**
	 * @return int monitor identifier 
	 * @uml.property name="id"
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id int id to set
	 * @uml.property name="id"
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return String monitor name
	 * @uml.property name="name"
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name String monitor name to set
	 * @uml.property name="name"
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return String monitor description
	 * @uml.property name="description"
	 */
	public String getDescription() {
		return description;
	}
	/**
	 * @param description String monitor description to set
	 * @uml.property name="description"
	 */
	public void setDescription(String description) {
		// Only the description is trimmed, and a null description stays null. The other setters
		// store their values exactly as given.
		this.description = description == null ? description : description.trim();
	}
	
    /**
     * Gets the status of the monitor. 
     * 
     * @return String status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the current status of the monitor.
     * 
     * @param status String to set.
     */
    public void setStatus(String status) {
        this.status = status;
    }
    
	/**
	 * Set the monitor type. 
	 * 
	 * @param monitorType MonitorType
	 */
	public void setMonitorType(MonitorType monitorType) {
		this.monitorType = monitorType;
	}
	
	/**
	 * Gets the MonitorType for this monitor.
	 * 
	 * @return MonitorType
	 */
	public MonitorType getMonitorType() {
		return monitorType;
	}
	/**
	 * @return long time to run next
	 * @uml.property name="nextFireTime"
	 */
	public long getNextFireTime() {
		return nextFireTime;
	}
	/**
	 * @param nextFireTime long time to set
	 * @uml.property name="nextFireTime"
	 */
	public void setNextFireTime(long nextFireTime) {
		this.nextFireTime = nextFireTime;
	}
	
	/**
	 * Sets the monitor's running status.
	 * 
	 * @param runningStatus MonitorRunningStatus to set
	 */
	public void setRunningStatus(MonitorRunningStatus runningStatus) {
		this.runningStatus = runningStatus;
	}
	
	/**
	 * Gets the monitor's running status. 
	 * 
	 * @return MonitorRunningStatus
	 */
	public MonitorRunningStatus getRunningStatus() {
		return runningStatus;
	}
	
	/**
	 * @return int number of fires
	 * @uml.property name="numFires"
	 */
	public int getNumFires() {
		return numFires;
	}
	/**
	 * @param numFires int number of fires to set
	 * @uml.property name="numFires"
	 */
	public void setNumFires(int numFires) {
		this.numFires = numFires;
	}
	/**
	 * @return int number of misfires
	 * @uml.property name="numMisfires"
	 */
	public int getNumMisfires() {
		return numMisfires;
	}
	/**
	 * @param numMisfires int number of misires to set
	 * @uml.property name="numMisfires"
	 */
	public void setNumMisfires(int numMisfires) {
		this.numMisfires = numMisfires;
	}
	/**
	 * @return previousFireTime long time previous fire time
	 * @uml.property name="previousFireTime"
	 */
	public long getPreviousFireTime() {
		return previousFireTime;
	}
	/**
	 * @param prevFireTime long time previous fire time to set
	 * @uml.property name="previousFireTime"
	 */
	public void setPreviousFireTime(long prevFireTime) {
		this.previousFireTime = prevFireTime;
	}
	/**
	 * Gets the XML for the trigger. 
	 * 
	 * @return triggerDefinition String containing the trigger for a monitor.
	 * @see #setTriggerDefinition(String)
	 */
	public String getTriggerDefinition() {
		return triggerDefinition;
	}
	/**
	 * Sets the XML describing the monitor's trigger.  
	 * 
	 * @param triggerDefinition String XML containing trigger information.
	 * @see #getTriggerDefinition()
	 */
	public void setTriggerDefinition(String triggerDefinition) {
		this.triggerDefinition = triggerDefinition;
	}
	/**
	 * @return String the user who created the monitor.
	 * @uml.property name="createdBy"
	 */
	public String getCreatedBy() {
		return createdBy;
	}
	/**
	 * @param createdBy String to set.
	 * @uml.property name="createdBy"
	 */
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	/**
	 * @return Timestamp time when the monitor was created.
	 * @uml.property name="createdOn"
	 */
	public Timestamp getCreatedOn() {
		return createdOn;
	}
	/**
	 * @param createdOn Timestamp to set.
	 * @uml.property name="createdOn"
	 */
	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}
	/**
	 * @return String who last modified this monitor.
	 * @uml.property name="modifiedBy"
	 */
	public String getModifiedBy() {
		return modifiedBy;
	}
	/**
	 * @param modifiedBy String user to set.
	 * @uml.property name="modifiedBy"
	 */
	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}
	/**
	 * @return Timestamp time when this monitor was last modified.
	 * @uml.property name="modifiedOn"
	 */
	public Timestamp getModifiedOn() {
		return modifiedOn;
	}
	/**
	 * @param modifiedOn Timestamp to set.
	 * @uml.property name="modifiedOn"
	 */
	public void setModifiedOn(Timestamp modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	/**
	 * @return ActionType Type of action.
	 * @uml.property name="actionType"
	 */
	public ActionType getActionType() {
		return actionType;
	}
	/**
	 * @param actionType ActionType to set.
	 * @uml.property name="actionType"
	 */
	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}
	/**
	 * Gets the XML definition for the action.
	 * 
	 * @return String containing XML definition
	 */
	public String getActionXml() {
		return actionXml;
	}
	/**
	 * Sets the XML definition for the action.
	 * 
	 * @param actionDefinition XML definition
	 */
	public void setActionXml(String actionDefinition) {
		this.actionXml = actionDefinition;
	}
	/**
	 * @return long action last run time
	 * @uml.property name="actionLastRunTime"
	 */
	public long getActionLastRunTime() {
		return actionLastRunTime;
	}
	/**
	 * @param actionLastRunTime long action last run time to set
	 * @uml.property name="actionLastRunTime"
	 */
	public void setActionLastRunTime(long actionLastRunTime) {
		this.actionLastRunTime = actionLastRunTime;
	}
	/**
	 * @return long action run count
	 * @uml.property name="actionRunCount"
	 */
	public long getActionRunCount() {
		return actionRunCount;
	}
	/**
	 * @param actionRunCount long action run count to set
	 * @uml.property name="actionRunCount"
	 */
	public void setActionRunCount(long actionRunCount) {
		this.actionRunCount = actionRunCount;
	}
	
    /**
     * @return String XML definition of the monitor 
     * @see MonitorVO#setMonitorDefinitionXml(String)
     */
    public String getMonitorDefinitionXml() {
        return monitorDefinitionXml;
    }
    
    /**
     * Sets the XML definition of the monitor.  
     * 
     * @param definition String to set
     * @see MonitorVO#getMonitorDefinitionXml()
     */
    public void setMonitorDefinitionXml(String definition) {
        this.monitorDefinitionXml = definition;
    }
    
    /**
     * @return String indicating the name of the host computer.
     * @uml.property name="systemName"
     */
    public String getSystemName() {
        return systemName;
    }
    
    /**
     * @param systemName String to set.
     * @uml.property name="systemName"
     */
    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }
    
    /**
     * Gets the DomainVO that this monitor belongs to.
     * 
     * @return DomainVO
     */
    public DomainVO getDomain() {
		// The domain is looked up through DomainAPI on every call and is not cached. Only domainId
		// is held in this object.
		return DomainAPI.getDomain(domainId);
    }
    
    /**
     * Sets the domain identifier for this monitor.
     * 
     * @param domainId int 
     */
    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }
    
    /**
     * @return int Domain identifier.
     */
    public int getDomainId() {
        return domainId;
    }
    
    /**
     * @return String containing the run user.
     */
    public String getRunUser() {
		return runUser;
	}

    /**
     * @param runUser string representing run user
     */
	public void setRunUser(String runUser) {
		this.runUser = runUser;
	}

	/**
	 * Get the encrypted password.
	 */
	public String getPassword() {
        return password;
    }

	/**
	 * Set the encrypted password. 
	 * 
	 * @param encryptedPassword encrypted password
	 */
    public void setPassword(String encryptedPassword) {
        // The value is stored as given, with no encryption. Plain-text input must go through
        // setDecryptedPassword instead.
        this.password = encryptedPassword;
    }
    
	/**
	 * Gets the stored password in plain text.
	 */
	public String getDecryptedPassword() throws CryptoException {
        // Empty or null passwords are returned unchanged rather than decrypted. Anything else must
        // be in the encrypted form that EncryptionTool produces.
        return !StringUtilities.isEmpty(password) ? EncryptionTool.decryptPassword(password) : password;
    }
	
	/**
	 * Allows an unencrypted password to be set for this monitor or action.
	 * 
	 * @param password String representing a password in plain text
	 */
    public void setDecryptedPassword(String password) throws CryptoException {
        // The password is encrypted before it is stored, so password always holds the encrypted
        // form, or null or empty when none was given. Either CryptoException leaves the field
        // unchanged.
        this.password = !StringUtilities.isEmpty(password) ? EncryptionTool.encryptPassword(password) : password;
    }

	/**
     * @return String containing the project/jar file location on the host machine.
     */
    public String getProject() {
		return project;
	}
    
    /**
     * Sets the project/jar file location on the host machine to use for this
     * particular monitor.
     * 
     * @param project project representing location of project or jar file
     */
	public void setProject(String project) {
		this.project = project;
	}
    
    /**
     * @return String formatted createdOn
     */
    public String getFormattedCreatedOn() {
    	// A null createdOn is passed to the formatter without any check. The fire-time getters
    	// below check their sentinel values first.
    	return DPASettings.getCurrentSettings().getTimestampFormat().format(createdOn);
    }
    
    /**
     * @return String formatted modifiedOn
     */
    public String getFormattedModifiedOn() {
    	return DPASettings.getCurrentSettings().getTimestampFormat().format(modifiedOn);
    }
    
    /**
	 * @return String representation of the previous fire time
	 */
    public String getFormattedPreviousFireTime() {
    	// A value of -1 means there is no previous fire time, so null is returned instead of a
    	// formatted date.
    	if (previousFireTime == -1) {
    	    return null;
    	}
    	return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(previousFireTime));
	}
    
    /**
	 * @return String representation of the next fire time
	 */
    public String getFormattedNextFireTime() {
    	// A value of -1 means there is no next fire time. Any other value is treated as epoch
    	// milliseconds, and the default of 0 formats as the epoch itself.
    	if (nextFireTime == -1) {
    	    return null;
    	}
    	return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(nextFireTime));
    }
    
	/**
	 * @return String representation of the last run time of the action.
	 */
	public String getFormattedActionLastRunTime() {
		// A value of -1 means the action has not run yet. The default of 0 is not treated
		// specially and formats as a real time.
		if (actionLastRunTime == -1) {
		    return null;
		}
		return DPASettings.getCurrentSettings().getTimestampFormat().format(new Date(actionLastRunTime));
	}
    
    /**
     * @throws ParseException
     * @return String containing the schedule of the monitor.
     */
    public String getSchedule() throws ParseException {
    	// Scheduling text is derived from the trigger definition each time this is called. It is
    	// never stored.
    	return TriggerUtilities.getTriggerSchedule(this.triggerDefinition);
    }
	
	/**
	 * Gets the TriggerType.
	 * 
	 * @return String 3-character code identifying the TriggerType
	 */
	public String getTriggerType() {
		// Returns null when there is no trigger definition.
		String type = null;
		if (this.triggerDefinition != null) {
			// The first three characters of the trigger definition form the type code. A non-null
			// definition shorter than three characters makes substring throw
			// StringIndexOutOfBoundsException.
			type = this.triggerDefinition.substring(0, 3);
		}
		
		return type;
	}
	
	/**
	 * @return agentId for this monitor 
	 */
	public int getAgentId() {
		return agentId;
	}

	/**
	 * @param agentId id of agent that this monitor belongs to. 
	 */
	public void setAgentId(int agentId) {
		this.agentId = agentId;
	}

	/**
	 * @return agentGroupId for this monitor
	 */
	public int getAgentGroupId() {
		return agentGroupId;
	}

	/**
	 * @param agentGroupId id of agent group that this monitor belongs to.
	 */
	public void setAgentGroupId(int agentGroupId) {
		this.agentGroupId = agentGroupId;
	}

}
