/*
 * Backs the detail page for one audit log entry, holding the entry with its trigger logs and
 * content-scan logs, and reads the tamper-detection setting once when built. When that setting is
 * on, the constructor posts a warning for an entry with no checksum and an error for one whose
 * checksum fails, and the calculate methods turn the same check into an indicator class for each
 * row. A row click stores the selected trigger or scan. The matching show method then builds the
 * detail form, sets its return view from that item's service, puts the form in the request and
 * returns that page's outcome.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.AuditLogVO;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.GHTTPSAuditLogVO;
import com.evtenia.dpa.dao.TriggerDetailLogDAO;
import com.evtenia.dpa.dao.TriggerDetailLogVO;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.ghttps.as.ASFile;
import com.evtenia.dpa.ghttps.as.ASHeader;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.services.contentscan.GlobalContentScanService;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.data.db.auditlog.AuditLogIndicatorClassEnum;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.triggers.TriggerDetailLogForm;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

public class ViewAuditLogForm implements Serializable {
	private static final long serialVersionUID = 3442409023376016181L;
	private AuditLogVO log = null;
    private List<TriggerLogVO> triggerLogs = null;
    private List<AntivirusAuditLogUIWrapper> contentScanLogs = null;
    private TriggerLogVO selectedTrigger = null;
    private AntivirusAuditLogUIWrapper selectedContentScan=null;
    
    /**
     * Outcome returned by done(); it stays null unless setCallerViewId is called, and a null
     * outcome makes JSF redisplay the current view.
     */
    private String callerViewId = null;
    /**
     * Return view handed to detail forms; it starts as viewAuditLog and each show call overwrites
     * it with the choice for the selected item's service.
     */
    private String returnCallerID=null;
    private Formatter timestampFormater = new Formatter();
    
    /**
     * Set only in the constructor, so a later change to the setting reaches only forms created
     * after it.
     */
    private boolean logTamperDetection=false;
    
    public ViewAuditLogForm(AuditLogVO log,List<TriggerLogVO> triggerLogs,List<AntivirusAuditLogUIWrapper> contentScanLogs) {
        this.log = log;
        this.triggerLogs = triggerLogs;
        this.contentScanLogs=contentScanLogs;
        this.returnCallerID="viewAuditLog";
        
        logTamperDetection=LogManagerSettings.getInstance().getLogsTamperDetection();
        if(logTamperDetection) {
        	if(log!=null) {
        		// A blank checksum counts only as suspected tampering and gives a warning, while a
        		// present checksum that fails isValid gives an error; a valid entry adds no
        		// message.
        		if(StringUtilities.isEmpty(log.getChecksum())) {
        			UIUtilities.addWarn(getBundleString("warn.logTamperSuspected"));
        		}
        		else if(!log.isValid()) {
        			UIUtilities.addError(getBundleString("error.logTamperDetected"));
        		}
        	}
        }
    }
    
    public String getDisplayEventId() {
    	return(AdminClientUIUtilities.formatEventId(log.getEventId()));
    }
    
    public AuditLogVO getLog() {
        return this.log;
    }
    
    public void setLog(AuditLogVO log) {
        this.log = log;
    }
    
    public List<TriggerLogVO> getTriggerLogs() {
        return triggerLogs;
    }
    
    public List<AntivirusAuditLogUIWrapper> getContentScanLogs(){
    	return contentScanLogs;
    }
    
    public void setCallerViewId(String callerViewId) {
        this.callerViewId = callerViewId;
    }
    
    public String refresh() {
        return "viewAuditLog";
    }

    public String done() {
        return callerViewId;
    }
    
    /**
     * Reads the object behind the clicked table row; showTriggerDetailLog reads selectedTrigger
     * directly, so a row must have been clicked first.
     */
    public void rowClicked(ActionEvent event) {
        this.selectedTrigger = (TriggerLogVO)TableUtilities.getSelectedRowObject(event);
    }
    
    public void antivirusRowClicked(ActionEvent event) {
    	this.selectedContentScan=(AntivirusAuditLogUIWrapper)TableUtilities.getSelectedRowObject(event);
    }
    
    public String showTriggerDetailLog() {
        List<TriggerDetailLogVO> logList = getClickedJobDetails();
        // getClickedJobDetails returns null after a DAOException, having already queued the error,
        // so the null outcome keeps the user on this page.
        if (logList == null) return null;

        // else, display detail log page
        TriggerDetailLogForm form = new TriggerDetailLogForm(logList);
        // This must come after getClickedJobDetails, which has just set returnCallerID from the
        // selected trigger's service.
        form.setCallerViewId(returnCallerID);
        
        if(logTamperDetection) {
        	if(StringUtilities.isEmpty(selectedTrigger.getChecksum())) {
        		UIUtilities.addWarn(getBundleString("warn.logTamperSuspected"));
        	}
        	else if(!selectedTrigger.isValid()) {
        		UIUtilities.addError(getBundleString("error.logTamperDetected"));
        	}
        }
        
        // The detail page finds its form under this request attribute name.
        UIUtilities.getRequest().setAttribute("triggerDetailLogForm", form);
        
        return "triggerDetailLog";
    }
    
    public String showContentScanDetailLog() {
    	if(selectedContentScan == null) {
    		return(null);
    	}
    	
		// The scan's service string is parsed to an enum; AS2, AS4 and PESIT return to their own
		// audit views, and any other value returns to viewAuditLog.
		GlobalContentScanService cs=GlobalContentScanService.parse(selectedContentScan.getService());
		switch (cs) {
		case AS2:
			this.returnCallerID="viewAS2AuditLog";
			break;
		case AS4:
			this.returnCallerID="viewAS4AuditLog";
			break;
		case PESIT:
			this.returnCallerID="viewPesitAuditLog";
			break;
		default:
			this.returnCallerID = "viewAuditLog";
		}
		
		ViewAntivirusAuditLogForm form = new ViewAntivirusAuditLogForm(selectedContentScan);
		form.setCallerViewId(returnCallerID);
		UIUtilities.getRequest().setAttribute("viewAntivirusAuditLogForm", form);
		
		return("viewAntivirusAuditLog");
    }

    private List<TriggerDetailLogVO> getClickedJobDetails() {
        // get the detail log info for the clicked row
        long eventId=selectedTrigger.getEventId();
        int triggerId=selectedTrigger.getTriggerId();
        
        // The service value chooses where the detail page returns: 0x10, 0x100 and 0x200 lead to
        // the AS2, AS4 and PESIT views, and any other value leads to viewAuditLog.
        if(selectedTrigger.getService()==0x10) {
        	returnCallerID="viewAS2AuditLog";
        }
        else if(selectedTrigger.getService()==0x100) {
        	returnCallerID="viewAS4AuditLog";
        }
        else if(selectedTrigger.getService()==0x200) {
        	returnCallerID="viewPesitAuditLog";
        }
        else {
        	returnCallerID="viewAuditLog";
        }
        
        // Details are looked up by the event id and trigger id taken from the selected trigger.
        TriggerDetailLogDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getTriggerDetailLogDAO();
        try {
            return dao.getDetails(eventId, triggerId);
        }
        catch(DAOException e) {
            UIUtilities.addError(e);
            return null;
        }
    }
    
    /**
     * Returns null rather than an empty string when the entry has no start time; getEndTime does
     * the same for the end time.
     */
    public String getStartTime() {
        String s = null;
        if(log.getStartTime()!=null) {
            s = timestampFormater.formatTimestamp(log.getStartTime());
        }
        return s;
    }
    
    public String getEndTime() {
        String s = null;
        if(log.getEndTime()!=null) {
            s = timestampFormater.formatTimestamp(log.getEndTime());
        }
        return s;
    }
    
    public boolean isGHTTPLog() {
    	return(log instanceof GHTTPSAuditLogVO);
    }

    /**
     * Yellow for a blank checksum, white when the file validates, red when it does not; with
     * tamper detection off it returns an empty string, so no indicator class applies.
     */
    public String calculateFile(ASFile f) {
        if(logTamperDetection) {
        	if(StringUtilities.isEmpty(f.getChecksum())) {
        		return(AuditLogIndicatorClassEnum.YELLOW.getClassName());
        	}
        	else if(f.isValid()) {
        		return(AuditLogIndicatorClassEnum.WHITE.getClassName());
        	}
        	else {
        		return(AuditLogIndicatorClassEnum.RED.getClassName());
        	}
        }
        else {
        	return("");
        }
    	
    }
    
    public String calculateTrigger(TriggerLogVO trigger) {
    	if(logTamperDetection) {
    		if(StringUtilities.isEmpty(trigger.getChecksum())) {
    			return(AuditLogIndicatorClassEnum.YELLOW.getClassName());
    		}
    		else if(trigger.isValid()) {
    			return(AuditLogIndicatorClassEnum.WHITE.getClassName());
    		}
    		else {
    			return(AuditLogIndicatorClassEnum.RED.getClassName());
    		}
    	}
    	else {
    		return("");
    	}
    }
    
    /**
     * Unlike calculateFile and calculateTrigger, this returns WHITE rather than an empty string
     * when tamper detection is off; with it on, a blank checksum gives YELLOW, and RED comes only
     * when AntivirusAuditLogAPI rejects the object from getBE.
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
    
    /**
     * Ignores logTamperDetection, so header indicators are computed even when the setting is off.
     */
    public String calculateHeader(ASHeader header) {
    	if(StringUtilities.isEmpty(header.getChecksum())) {
    		return(AuditLogIndicatorClassEnum.YELLOW.getClassName());
    	}
    	else if(header.isValid()) {
    		return(AuditLogIndicatorClassEnum.WHITE.getClassName());
    	}
    	else {
    		return(AuditLogIndicatorClassEnum.RED.getClassName());
    	}
    }
    
    /**
     * The emptiness test comes first, so the permission lookup is skipped when there are no
     * trigger logs.
     */
    public boolean isViewTriggerLogsAllowed() {
    	return(!getTriggerLogs().isEmpty() && AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW));
    }
    
    public boolean isViewContentScanLogsAllowed() {
    	return(!getContentScanLogs().isEmpty() && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ANTIVIRUSLOGS_VIEW));
    }
    
    /**
     * Loads the ViewAuditLog bundle for the current UI language on each call; a missing key makes
     * getString throw MissingResourceException.
     */
    protected String getBundleString(String key) {
    	ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.ViewAuditLog", AdminClientUIUtilities.getCurrentLanguage());
        return bundle.getString(key);
    }    
}
