/*
 * Shows one antivirus audit log entry and checks it for tampering as soon as the form is built, so
 * any warning or error is queued with the page messages before rendering; done returns the
 * caller's view id as the navigation outcome.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

public class ViewAntivirusAuditLogForm implements Serializable
{
	private static final long serialVersionUID = -3768770053407456305L;
	
	private AntivirusAuditLogUIWrapper log = null;
	private String callerViewId = null;
	private boolean logTamperDetection = false;

	public ViewAntivirusAuditLogForm(AntivirusAuditLogUIWrapper log)
	{
		this.log = log;		
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();		
		// An empty checksum adds a tamper-suspected warning, and a checksum that
		// AntivirusAuditLogAPI rejects for the wrapped entry adds an error; at most one message is
		// added.
		if(logTamperDetection)
		{
			if (StringUtilities.isEmpty(log.getChecksum()))
				UIUtilities.addWarn(getBundleString("warn.logTamperSuspected"));
			else if (!AntivirusAuditLogAPI.isValid(log.getBE()))
				UIUtilities.addError(getBundleString("error.logTamperDetected"));			
		}				
	}	
	
	public AntivirusAuditLogUIWrapper getLog() 
	{
		return log;
	}
	
	public void setLog(AntivirusAuditLogUIWrapper log) 
	{
		this.log = log;
	}
	
	public void setCallerViewId(String callerViewId) 
	{
		this.callerViewId = callerViewId;
	}
	
	public String done()
	{
		return callerViewId;
	}	
	
	private String getBundleString(String key)
	{
		// There is no fallback bundle here, so a missing key throws MissingResourceException out
		// of the constructor.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.ViewAntivirusAuditLog", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	} 
}
