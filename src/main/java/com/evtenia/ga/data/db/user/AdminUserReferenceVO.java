/*
 * Flattens five kinds of admin objects (monitor, trigger, schedule, secure form, service-level
 * agreement) into one row shape with id, name, type label, description, modification data and an
 * active flag. Each constructor copies these from its source and sets type to the matching
 * SearchType code. The is* tests compare type against those codes, and isLinkRendered uses them to
 * choose which IAM access check applies.
 */
package com.evtenia.ga.data.db.user;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.TriggerVO;
import com.evtenia.dpa.iam.config.IAMObject;
import com.evtenia.ga.core.secureform.SFStatus;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

import java.sql.Timestamp;

public class AdminUserReferenceVO {

    /**
     * The codes double as display labels and as the values held in type, so changing a code
     * changes what every is* test and setType caller must use.
     */
    public static enum SearchType{
	MONITOR("Monitor"),
	TRIGGER("Trigger"),
	SCHEDULE("Schedule"),
	SECURE_FORM("Secure Form"),
	SERVICE_LEVEL_AGREEMENT("Service Level Agreement");

	private String code = null;

	SearchType(String code){
	    this.code = code;
	}

	public String getCode() {
	    return this.code;
	}
    }
    
    private int id = 0;
    private String name = null;
    private String type = null;
    private String description = null;
    private boolean statusActive = false;
    private Timestamp modifiedOn = null;
    private String modifiedBy = null;
    /**
     * Set only by the trigger constructor; for every other source type getTrigger returns null.
     */
    private TriggerVO trigger = null;
    
    
    public AdminUserReferenceVO(MonitorVO monitorVO) {
	this.id = monitorVO.getId();
	this.name = monitorVO.getName();
	this.type = SearchType.MONITOR.getCode();
	this.description = monitorVO.getDescription();
	this.modifiedOn = monitorVO.getModifiedOn();
	this.modifiedBy = monitorVO.getModifiedBy();
	// Monitor status is a string; the reference is active only when it equals "A", ignoring case.
	this.statusActive = "A".equalsIgnoreCase(monitorVO.getStatus());
    }
    
    public AdminUserReferenceVO(TriggerVO triggerVO) {
	this.id = triggerVO.getId();
	this.name = triggerVO.getName();
	this.type = SearchType.TRIGGER.getCode();
	this.description = triggerVO.getDescription();
	this.modifiedOn = triggerVO.getModifiedOn();
	this.modifiedBy = triggerVO.getModifiedBy();
	this.statusActive = triggerVO.isStatusActive();
	this.trigger = triggerVO;
    }
    
    public AdminUserReferenceVO(ScheduledJobVO scheduledJobVO) {
	this.id = scheduledJobVO.getId();
	this.name = scheduledJobVO.getName();
	this.type = SearchType.SCHEDULE.getCode();
	this.description = scheduledJobVO.getDescription();
	this.modifiedOn = scheduledJobVO.getModifiedOn();
	this.modifiedBy = scheduledJobVO.getModifiedBy();
	this.statusActive = scheduledJobVO.isActive();
    }
    
    public AdminUserReferenceVO(SecureFormVO secureFormVO) {
	this.id = secureFormVO.getId();
	this.name = secureFormVO.getName();
	this.type = SearchType.SECURE_FORM.getCode();
	this.description = secureFormVO.getDescription();
	this.modifiedOn = secureFormVO.getModifiedOn();
	this.modifiedBy = secureFormVO.getModifiedBy();
	// Active only when the secure form status is exactly SFStatus.ACTIVE; a null status gives
	// false.
	this.statusActive = (secureFormVO.getStatus() != null && secureFormVO.getStatus() == SFStatus.ACTIVE) ? true : false;
    }
    
    public AdminUserReferenceVO(ServiceLevelAgreementVO slaVO) {
	this.id = slaVO.getId();
	this.name = slaVO.getName();
	this.type = SearchType.SERVICE_LEVEL_AGREEMENT.getCode();
	this.description = slaVO.getDescription();
	this.modifiedOn = slaVO.getModifiedOn();
	this.modifiedBy = slaVO.getModifiedBy();
	this.statusActive = slaVO.isActive();
    }
    
    public boolean isSchedule() {
	return SearchType.SCHEDULE.getCode().equals(this.type);
    }
    
    public boolean isMonitor() {
	return SearchType.MONITOR.getCode().equals(this.type);
    }
    
    public boolean isSecureForm() {
	return SearchType.SECURE_FORM.getCode().equals(this.type);
    }
    
    public boolean isTrigger() {
	return SearchType.TRIGGER.getCode().equals(this.type);
    }
    
    public TriggerVO getTrigger() {
        return this.trigger;
    }

    public boolean isServiceLevelAgreement() {
        return SearchType.SERVICE_LEVEL_AGREEMENT.getCode().equals(this.type);
    }

    
    /**
     * Picks the access check for the object's kind; when type matches no SearchType code, for
     * example after setType with another string, no check runs and false is returned.
     */
    public boolean isLinkRendered() {	
	
	if(isMonitor())
	    return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.MONITORS);
	else if(isSchedule())	    
	    return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SCHEDULES);
	else if(isTrigger())	    
	    return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.TRIGGERS);
	else if(isSecureForm())	    
	    return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SECUREFORMS);
	else if(isServiceLevelAgreement())
	    return AdminClientUIUtilities.doesUserHaveAccess(IAMObject.SERVICE_LEVEL_AGREEMENTS);
	
	return false;
    }
    
    public int getId() {
        return this.id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getType() {
        return this.type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public boolean isStatusActive() {
        return this.statusActive;
    }

    public void setStatusActive(boolean statusActive) {
        this.statusActive = statusActive;
    }

    public Timestamp getModifiedOn() {
        return this.modifiedOn;
    }
    
    public String getFormattedModifiedOn() {
	// Formats with the timestamp format of the current settings, read on each call.
	return DPASettings.getCurrentSettings().getTimestampFormat().format(modifiedOn);
    }
    
    public void setModifiedOn(Timestamp modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public String getModifiedBy() {
        return this.modifiedBy;
    }

    public void setModifiedBy(String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
