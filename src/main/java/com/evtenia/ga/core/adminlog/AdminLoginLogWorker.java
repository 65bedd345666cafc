/*
 * Writes admin-log entries for login events, which concern no component: the type is NONE, the id
 * 0, the name empty, the domain -1, and there is no serialized object. Both constructors cap the
 * user name at 64 characters. The second constructor also trims the name, carries an optional
 * override message and makes sure the entry has a session with a user. It uses the active session
 * registered under the session id when that session names a user, and otherwise builds a new
 * AdminActiveSession from the UserSession's addresses and ports.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminActiveSession;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLoginLogWorker extends AbstractAdminLogWorker
{
	private String overrideMessage = null;
	
	public AdminLoginLogWorker(AdminActionType actionType, UserSession session)
	{
		super();
		this.actionType = actionType;
		adminUser = StringUtilities.shorten(session.getUserName(), 64);
		adminUserId = session.getUserId();
		this.overrideMessage = null;
		// May leave adminSession null when no active session is registered under this id; the
		// second constructor covers that case.
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
	}	
	
	public AdminLoginLogWorker(AdminActionType actionType, UserSession session, String overrideMessage)
	{
		super();
		this.actionType = actionType;
		adminUser = StringUtilities.shorten(StringUtilities.safeTrim(session.getUserName()), 64);
		adminUserId = session.getUserId();
		this.overrideMessage = overrideMessage;
		
		AdminActiveSession activeSession = AdminService.getInstance().getActiveSession(session.getId());
		
		if (activeSession == null)
		{
			AdminActiveSession newActiveSession = new AdminActiveSession();
			newActiveSession.setTrackingId(session.getTrackingId());
			newActiveSession.setLocalAddress(session.getLocalAddress());
			newActiveSession.setLocalPort(session.getLocalPort());
			newActiveSession.setRemoteAddress(session.getRemoteAddress());
			newActiveSession.setRemotePort(session.getRemotePort());
			newActiveSession.setUser(session.getUserName());
			
			this.adminSession = newActiveSession;			
		}
		else
		{
			// A registered session without a user keeps its tracking id and submittedFrom. The
			// user, addresses and ports are taken from the current UserSession.
			if (StringUtilities.isEmpty(activeSession.getUser()))
			{
				AdminActiveSession newActiveSession = new AdminActiveSession();
				newActiveSession.setTrackingId(activeSession.getTrackingId());
				newActiveSession.setSubmittedFrom(activeSession.getSubmittedFrom());
				newActiveSession.setLocalAddress(session.getLocalAddress());
				newActiveSession.setLocalPort(session.getLocalPort());
				newActiveSession.setRemoteAddress(session.getRemoteAddress());
				newActiveSession.setRemotePort(session.getRemotePort());
				newActiveSession.setUser(session.getUserName());
				
				this.adminSession = newActiveSession;
			}
			else
			{
				this.adminSession = activeSession;
			}
		}
	}	
	
	@Override
	public String getOverrideMessage()
	{
		// Returns null when the first constructor was used.
		return this.overrideMessage;
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		return null;
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.NONE; 
	}

	@Override
	public int getComponentId()
	{
		return 0;
	}

	@Override
	public String getComponentName()
	{
		return "";
	}

	@Override
	protected int getDomainId()
	{
		return -1;
	}
}
