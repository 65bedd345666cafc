/*
 * Supplies the audit details for a database configuration action: the action type, the session
 * user and the active admin session, all captured at construction. The component is reported as
 * DATABASE_CONFIG with id 0. The connectedTo value passed to the constructor is used as the
 * component name.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogDatabaseConfigurationWorker extends AbstractAdminLogWorker
{
	private String componentName = null;

	public AdminLogDatabaseConfigurationWorker(AdminActionType type,
											   String connectedTo, UserSession session)
	{
		super();
		this.actionType = type;
		this.adminUser = session.getUserName();
		this.adminUserId = session.getUserId();
		this.componentName = connectedTo;
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
	}

	/**
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentType()
	 */
	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.DATABASE_CONFIG;
	}

	/**
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentId()
	 */
	@Override
	public int getComponentId()
	{
		return 0;
	}

	/**
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentName()
	 */
	@Override
	public String getComponentName()
	{
		// A null connectedTo value is reported as an empty name rather than null.
		return componentName == null ? "" : componentName;
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		// No serialized object is supplied for this entry, and -1 is returned as the domain id.
		return null;
	}

	@Override
	protected int getDomainId()
	{
		return -1;
	}
}
