/*
 * Logs an admin action on an active session. The target session id is recorded as the component
 * name under ACTIVE_SESSIONS, with component id 0, domain -1 and no stored definition. The acting
 * admin's name, id and own active session come from the given user session.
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

public class AdminLogActiveSessionWorker extends AbstractAdminLogWorker{

	/**
	 * This field is public, static and not final, so any code can reassign it.
	 */
	public static String COMPONENT_NAME = "Active Session"; 

	private String sessionId = null;

	public AdminLogActiveSessionWorker(final AdminActionType actionType, final UserSession userSession, final String sessionId) {
		this.actionType = actionType;
		this.adminUser = userSession.getUserName();
		this.adminUserId = userSession.getUserId();
		this.sessionId = sessionId;
		// This is looked up by the acting user's session id, not by the target sessionId.
		adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}
	@Override
	public ComponentType getComponentType() {
		return ComponentType.ACTIVE_SESSIONS;
	}

	@Override
	public int getComponentId() {
		return 0;
	}

	@Override
	public String getComponentName() {
		return sessionId;
	}

	@Override
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {
		return null;
	}

	@Override
	protected int getDomainId() {
		return -1;
	}

}
