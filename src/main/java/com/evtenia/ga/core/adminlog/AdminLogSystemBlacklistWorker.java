/*
 * Records admin actions on a blacklisted address. The constructor copies the acting user's name
 * and id from the session and looks up the matching active admin session by session id. The
 * overrides describe the logged component by its address alone. No object snapshot is produced,
 * because marshallObject returns null.
 */
package com.evtenia.ga.core.adminlog;

import com.evtenia.commons.xmlbeans.EncodingException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.SystemBlacklistVO;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.AdminActionType;
import com.evtenia.ga.data.db.adminlog.ComponentType;

import ipworkszip.IPWorksZipException;

import java.io.UnsupportedEncodingException;

public class AdminLogSystemBlacklistWorker extends AbstractAdminLogWorker
{
	private SystemBlacklistVO systemBlacklistVO = null;
	
	public AdminLogSystemBlacklistWorker(AdminActionType actionType, SystemBlacklistVO systemBlacklistVO, UserSession session)
	{
		super();
		this.actionType = actionType;
		this.adminUser = session.getUserName();
		this.adminUserId = session.getUserId();
		this.systemBlacklistVO = systemBlacklistVO;
		this.adminSession = AdminService.getInstance().getActiveSession(session.getId());
	}

	@Override
	public ComponentType getComponentType()
	{
		return ComponentType.BLACKLISTED_IP_ADDRESS;
	}

	@Override
	public int getComponentId()
	{
		// Blacklist entries are always reported with id 0, and getComponentName carries the
		// address instead.
		return 0;
	}

	@Override
	public String getComponentName()
	{
		return this.systemBlacklistVO.getAddress();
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

}
