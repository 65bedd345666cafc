/*
 * Builds admin log entries for a trading partner, without a stored snapshot or a domain. The
 * constructor takes the action type, the user name and id, and the active admin session from the
 * UserSession, together with the partner object and a separately passed id. getComponentName reads
 * the name from the partner object, while getComponentId returns the id argument.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;
import com.evtenia.ga.data.db.partner.PartnerVO;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogPartnerWorker extends AbstractAdminLogWorker
{
	private PartnerVO partner = null;
	private int partnerId = 0;
		
	public AdminLogPartnerWorker(PartnerVO partner, UserSession userSession, AdminActionType actionType, int partnerId) 
	{
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.partner = partner;
		// The id comes from the constructor argument, not from the partner object, so callers must
		// pass the id that matches the partner.
		this.partnerId = partnerId;
		this.adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.PARTNER;
	}

	@Override
	public int getComponentId()
	{
		return partnerId;
	}

	@Override
	public String getComponentName()
	{
		return partner.getName();
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException
	{
		// Null means no serialized copy of the partner goes with the entry.
		return null;
	}

	@Override
	protected int getDomainId()
	{
		// -1 is returned in place of a domain id, since a partner is not looked up in any domain
		// here.
		return -1;
	}
}
