/*
 * Supplies the audit details for an action on a domain: the action type, the session user and the
 * active admin session, all captured at construction. The component type is DOMAINS with id 0. The
 * name is taken from the DomainVO each time it is requested.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.domain.DomainVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogDomainWorker extends AbstractAdminLogWorker
{

	private DomainVO domain;

	public AdminLogDomainWorker(AdminActionType type, DomainVO domain, UserSession session)
	{
		super();
		this.actionType = type;
		this.adminUser = session.getUserName();
		this.adminUserId = session.getUserId();
		this.domain = domain;
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
	}

	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentType()
	 */
	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.DOMAINS;
	}
	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentId()
	 */
	@Override
	public int getComponentId()
	{
		// The domain's own identity is not reported here, so its name is the only identifying
		// field the entry carries.
		return 0;
	}
	/*
	 * (non-Javadoc)
	 * @see com.evtenia.ga.core.adminlog.AbstractAdminLogWorker#getComponentName()
	 */
	@Override
	public String getComponentName()
	{
		// Reads the name when called, so the DomainVO given to the constructor must be non-null.
		return domain.getName();
	}
	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		// No serialized object is supplied for a domain entry, and -1 is returned as the domain
		// id.
		return null;
	}
	@Override
	protected int getDomainId()
	{
		return -1;
	}
}
