/*
 * Backs the detail page for one job-file event and checks the event's checksum as soon as it is
 * built. A blank checksum posts a warning and a failing one posts an error. done() returns the
 * caller's view, or jobFileAuditLog when none was set.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.event.JobFileEventUI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

public class ViewJobFileAuditLogForm implements Serializable{
	private static final long serialVersionUID = 7089388349989411087L;
	private String callerViewId=null;
    private JobFileEventUI log = null;
    
    public ViewJobFileAuditLogForm(JobFileEventUI log) {
        this.log = log;
        
        // Unlike the other audit forms, this check does not consult the tamper-detection setting,
        // and it needs a non-null log.
        if(StringUtilities.isEmpty(log.getChecksum())) {
			UIUtilities.addWarn(getBundleString("warn.logTamperSuspected"));
		}
		else if(!log.isValid()) {
			UIUtilities.addError(getBundleString("error.logTamperDetected"));
		}
    }
    
    public JobFileEventUI getLog() {
        return log;
    }
    
    /**
     * Replaces the event without repeating the constructor's checksum check.
     */
    public void setEvent(JobFileEventUI e) {
        this.log = e;
    }
    
    public void setCallerViewId(String callerViewId) {
        this.callerViewId = callerViewId;
    }
    
    public String done() {
    	if(callerViewId==null) {
    		return("jobFileAuditLog");
    	}
        return callerViewId;
    }
    
    protected String getBundleString(String key) {
    	ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.ViewJobFileAuditLog", AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }    
}
