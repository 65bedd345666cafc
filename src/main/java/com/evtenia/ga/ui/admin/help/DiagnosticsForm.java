/*
 * Runs two diagnostic actions for the admin help page. Each calls SystemAPI with the current admin
 * session, and any failure is logged and shown as a UI error. archive stores the resulting
 * download request in the HTTP session under the download-request key and then calls
 * JSFUtilities.sendFile. threadDump only posts an info message. Both actions return null, so JSF
 * stays on the current view.
 */
package com.evtenia.ga.ui.admin.help;

import com.evtenia.dpa.j2ee.DownloadRequest;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.jsf.JSFUtilities;
import com.evtenia.ga.core.system.SystemAPI;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagnosticsForm {
	private static Logger LOGGER = LoggerFactory.getLogger(DiagnosticsForm.class);
	
	public String archive()
	{
		try
		{
			DownloadRequest request=SystemAPI.performArchive(AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.getSession().setAttribute(SessionAttributes.DOWNLOAD_REQUEST.getAttributeKey(), request);
			JSFUtilities.sendFile();
		}
		catch(Exception e)
		{
			LOGGER.error(e.getMessage(),e);
			UIUtilities.addError(e);
		}
		return null;	
	}
	
	public String threadDump()
	{
		try
		{	
			SystemAPI.performThreadDump(AdminClientUIUtilities.getAdminUserSession());
			// Starts with the default message and switches to the clustered wording when the
			// cluster manager reports a connection. A missing key throws MissingResourceException,
			// which the catch below turns into an error message.
			String msg=getBundleString("info.thread.dump");
			if (ClusterManager.getInstance().isConnected())
			{
				msg=getBundleString("info.thread.dump.clustered");
			}
			UIUtilities.addInfo(msg);
		}
		catch(Exception e)
		{
			UIUtilities.addError(e);
			LOGGER.error(e.getMessage(),e);
		}
		return null;	
	}
	
	/**
	 * Loads the bundle on each call, in the admin's current language.
	 */
	private static String getBundleString(String key)
	{
		ResourceBundle rb=ResourceBundle.getBundle("com.evtenia.ga.ui.admin.help.Diagnostics",AdminClientUIUtilities.getCurrentLanguage());
		return rb.getString(key);
	}
}
