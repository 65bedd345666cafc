/*
 * Shows the raw MDN of an AS2 audit event: setAuditLog loads it by event id through the RDBMS DAO,
 * decodes it as UTF-8 text for getMdn and adds tamper messages, while cancel returns the view id
 * the caller set as the navigation outcome.
 */
package com.evtenia.ga.ui.admin.auditlogs;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.AS2AuditLogDAO;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.ghttps.as.ASMDN;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.util.ResourceBundle;

public class ViewAS2MdnForm implements Serializable 
{
	private static final long serialVersionUID = 8898454105008175584L;

	private String callerViewId = null;
	private String mdn = null;
	private boolean logTamperDetection = false;
	
	public void setAuditLog(long eventId)
	{
		AS2AuditLogDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getAS2AuditLogDAO();
		// The tamper-detection setting is read again on every load, not once per form.
		logTamperDetection = LogManagerSettings.getInstance().getLogsTamperDetection();
		try {		
			ASMDN asMdn = dao.getMdn(eventId);
			// mdn is assigned before the checksum checks, so the text is still shown next to a
			// tamper warning or error.
			mdn = new String(asMdn.getMdnData(), "UTF-8");
			if(logTamperDetection)
			{
				if (StringUtilities.isEmpty(asMdn.getChecksum()))
					UIUtilities.addWarn(getBundleString("warn.logTamperSuspected"));
				else if (!asMdn.isValid())
					UIUtilities.addError(getBundleString("error.logTamperDetected"));
			}		
		} catch(Exception e) {
			// Any exception from the DAO, the decoding or the checks is printed and shown as a
			// page error, and mdn keeps its earlier value.
			e.printStackTrace();
			UIUtilities.addError(e);
		}
	}
	
	public void setCallerViewId(String callerViewId) 
	{
		this.callerViewId = callerViewId;
	}
	
	public String cancel()
	{
		return callerViewId;
	}	
	
	public void setMdn(String mdn)
	{
		this.mdn = mdn;
	}
	
	public String getMdn()
	{
		return mdn;
	}
		
	protected String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.auditlogs.ViewAS2Mdn", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	} 	
}
