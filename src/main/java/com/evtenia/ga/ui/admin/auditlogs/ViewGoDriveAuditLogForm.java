/*
 * Backs the detail page for one GoDrive audit entry together with its content-scan logs. The
 * constructor reads the tamper-detection setting and, when it is on, posts a warning for a blank
 * checksum or an error for a failing one, and calculateContentScan applies the same check to each
 * scan row. A row click records the selected scan. showContentScanDetailLog then builds a
 * ViewAntivirusAuditLogForm that returns here, places it in the request and returns the antivirus
 * page outcome.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.auditlog.AuditLogUI;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

public class ViewGoDriveAuditLogForm implements Serializable {
    private static final long serialVersionUID = -9002872372388170696L;
	private String callerViewId=null;
    private AuditLogUI log = null;
    private boolean logTamperDetection=false;    
    private List<AntivirusAuditLogUIWrapper> contentScanLogs=null;
    
    private AntivirusAuditLogUIWrapper selectedContentScan=null;

	public ViewGoDriveAuditLogForm(AuditLogUI log,List<AntivirusAuditLogUIWrapper> contentScanLogs) {
		this.log=log;
		this.contentScanLogs=contentScanLogs;
		
		 // log is dereferenced whenever the setting is on, so callers must pass a non-null entry.
		 logTamperDetection=LogManagerSettings.getInstance().getLogsTamperDetection();
	        if(logTamperDetection) {
        		if(StringUtilities.isEmpty(log.getChecksum())) {
        			UIUtilities.addWarn(getBundleString("warn.logTamperSuspected"));
        		}
        		else if(!log.isValid()) {
        			UIUtilities.addError(getBundleString("error.logTamperDetected"));
        		}
	        }
	}
	
	public String getDisplayEventId() {
		return(AdminClientUIUtilities.formatEventId(log.getEventId()));
	}

	public AuditLogUI getLog() {
		return this.log;
	}
	
	public void setLog(AuditLogUI log) {
		this.log=log;
	}
	
	public void setCallerViewId(String id) {
		this.callerViewId=id;
	}
	
	/**
	 * Falls back to goDriveAuditLog when no caller view was set.
	 */
	public String done() {
		if(callerViewId==null) {
			return("goDriveAuditLog");
		}
		else {
			return(this.callerViewId);
		}
	}
	
	public String getEventTypeLabel() {
		return(log.getEventType().getLabel(AdminClientUIUtilities.getCurrentLanguage()));
	}
	
	public List<AntivirusAuditLogUIWrapper> getContentScanLogs(){
		return(contentScanLogs);
	}
    
    /**
     * Stores the clicked row's object through the setter; showContentScanDetailLog returns null
     * until a row has been selected.
     */
    public void rowClicked(ActionEvent event) {
        setSelectedContentScan((AntivirusAuditLogUIWrapper)TableUtilities.getSelectedRowObject(event));
    }
    
    /**
     * WHITE when the setting is off or the scan validates, YELLOW for a blank checksum, RED when
     * AntivirusAuditLogAPI rejects the object from getBE.
     */
    public String calculateContentScan(AntivirusAuditLogUIWrapper s) {
    	if(logTamperDetection) {
    		if(StringUtilities.isEmpty(s.getChecksum())) {
    			return(AuditLogIndicatorClassEnum.YELLOW.getClassName());
    		}
    		else if(!AntivirusAuditLogAPI.isValid(s.getBE())) {
    			return(AuditLogIndicatorClassEnum.RED.getClassName());
    		}
    	}    	
    	return(AuditLogIndicatorClassEnum.WHITE.getClassName());
    }

	public String showContentScanDetailLog() {
		if(selectedContentScan == null) {
			return(null);
		}
		
		ViewAntivirusAuditLogForm form = new ViewAntivirusAuditLogForm(selectedContentScan);
		// The antivirus page always returns to this drive detail view, not to whatever view opened
		// this form.
		form.setCallerViewId("viewGoDriveAuditLog");
		UIUtilities.getRequest().setAttribute("viewAntivirusAuditLogForm", form);
		
		return("viewAntivirusAuditLog");
	}
	
	/**
	 * The emptiness test runs first, so the permission lookup is skipped when there are no scan
	 * logs.
	 */
	public boolean isViewContentScanLogsAllowed() {
    	return(!getContentScanLogs().isEmpty() && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ANTIVIRUSLOGS_VIEW));
    }
	
	/**
	 * Static, so it needs no instance; it reads the GoDriveAuditLog bundle in the current language
	 * on each call and throws MissingResourceException for an unknown key.
	 */
	public static String getBundleString(String key) {
    	ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.GoDriveAuditLog", AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }

	public AntivirusAuditLogUIWrapper getSelectedContentScan() {
		return selectedContentScan;
	}

	public void setSelectedContentScan(AntivirusAuditLogUIWrapper selectedContentScan) {
		this.selectedContentScan = selectedContentScan;
	}


}
