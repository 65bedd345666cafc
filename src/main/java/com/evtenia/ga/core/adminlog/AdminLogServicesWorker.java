/*
 * Records start and stop actions on system services in the admin log, without a snapshot or
 * domain, and uses 0 as the id. The override message is built from a bundle read in the system log
 * locale. A verb chosen from serviceActionType is followed by the component type and the service
 * label as returned by getQuotedName. When clustering is enabled, the system name is appended as
 * well.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.system.messages.ActionType;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.admin.services.config.SystemService;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

public class AdminLogServicesWorker extends AbstractAdminLogWorker
{
	private SystemService selectedService = null;
	/**
	 * START or STOP selects the verb in the message; any other value leaves the verb out.
	 */
	private ActionType serviceActionType = null;
	
	public AdminLogServicesWorker(AdminActionType actionType, ActionType serviceActionType, SystemService selectedService, 
		UserSession userSession) 
	{
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.actionType = actionType;
		this.selectedService = selectedService;
		this.serviceActionType = serviceActionType;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.SERVICES;
	}

	@Override
	public int getComponentId()
	{
		return 0;
	}
	
	@Override
	public String getOverrideMessage()
	{
		StringBuilder overrideMessage = new StringBuilder();
		
		// equals is called on serviceActionType, so it must not be null. For any action other than
		// START or STOP, no verb is appended and the message begins with a space.
		if(serviceActionType.equals(ActionType.START))
			overrideMessage.append(getBundleString("action.started"));
		else if(serviceActionType.equals(ActionType.STOP))
			overrideMessage.append(getBundleString("action.stopped"));
		
		overrideMessage.append(" " + getBundleString("component.type") + " " + getComponentName());
		
		// The system name is added only when SystemInfo reports clustering. For example, the text
		// becomes "<started> <component type> <label> <for system> <system name>".
		if(SystemInfo.isClusterEnabled())
			overrideMessage.append(" " + getBundleString("text.forSystem") + " " + AdminLogUI.getQuotedName(selectedService.getSystemName()));	
		
		return overrideMessage.toString();
    }

	@Override
	public String getComponentName()
	{
		// The name is the service label passed through getQuotedName, and it appears in the
		// message in that form.
		return AdminLogUI.getQuotedName(selectedService.getLabel());
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		return null;
	}

	@Override
	protected int getDomainId()
	{
		return -1;
	}
	
	/**
	 * The bundle is loaded on each call with the current settings' system log locale, so a locale
	 * change applies to the next message.
	 */
	private static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.logs.AdminLogServices",
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);	
	}
}
