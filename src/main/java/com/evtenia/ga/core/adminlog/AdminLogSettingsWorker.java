/*
 * Records updates to settings in the admin log, with the component type and name given by the
 * caller. The action is always UPDATE, the id is 0, the domain is -1 and no snapshot is stored.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

public class AdminLogSettingsWorker extends AbstractAdminLogWorker
{
	private ComponentType componentType = null;
	private String componentName = null;
	
	public AdminLogSettingsWorker(ComponentType componentType, String componentName, UserSession userSession) 
	{
		// The action is fixed to UPDATE, because this constructor takes no action type.
		this.actionType = AdminActionType.UPDATE;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.componentType = componentType;
		this.componentName = componentName;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	@Override
	public ComponentType getComponentType()
	{
		return componentType;
	}

	@Override
	public int getComponentId()
	{
		// 0 is returned for every settings entry; only the type and name supplied at construction
		// differ between entries.
		return 0;
	}

	@Override
	public String getComponentName()
	{
		return componentName;
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException
	{
		// Null: only the type and name describe the change, without a serialized copy of the
		// settings.
		return null;
	}

	@Override
	protected int getDomainId()
	{
		return -1;
	}
}
