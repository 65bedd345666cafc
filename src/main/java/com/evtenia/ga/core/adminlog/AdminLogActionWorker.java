/*
 * General worker for log entries whose content comes entirely from the caller: component type,
 * name, numeric id or uuid, domain, and override message. Every constructor funnels into the
 * ten-argument one. That constructor also looks up the admin's active session from the user
 * session id, which getAdminLog needs for tracking and address fields. marshallObject returns
 * null, so no component definition is ever stored.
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

public class AdminLogActionWorker extends AbstractAdminLogWorker {
	private ComponentType componentType = null;
	private String componentName = null;
	private int componentId = 0;
	private String componentUuid = null;
	private int domain = 0;
	private String overrideMessage = null;
	
	/**
	 * Takes the user name and id from the session and uses component id 0, no uuid and domain -1.
	 */
	public AdminLogActionWorker(AdminActionType actionType, ComponentType componentType, String componentName, String overrideMessage, UserSession userSession) {
		this(actionType, userSession.getUserName(), userSession.getUserId(), componentType, componentName, 0, null, -1, overrideMessage, userSession);		
	}
		
	public AdminLogActionWorker(AdminActionType actionType, String adminUser, int userId , ComponentType componentType, String componentName, int componentId, String overrideMessage, UserSession userSession) {
		this(actionType, adminUser, userId, componentType, componentName, componentId, null, -1, overrideMessage, userSession);
	}
	
	/**
	 * For components identified by uuid instead of a numeric id; the id is set to 0.
	 */
	public AdminLogActionWorker(AdminActionType actionType, String adminUser, int userId , ComponentType componentType, String componentName, String componentUuid, String overrideMessage, UserSession userSession) {
		this(actionType, adminUser, userId, componentType, componentName, 0, componentUuid, -1, overrideMessage, userSession);
	}
	
	public AdminLogActionWorker(AdminActionType actionType,String adminUser, int userId , ComponentType componentType, String componentName,  
				int componentId, String componentUuid, int domainId, String overrideMessage, UserSession userSession) {
		this.actionType = actionType;
		this.adminUser = adminUser;
		this.adminUserId = userId;
		this.componentType = componentType;
		this.componentName = componentName;
		this.componentId = componentId;
		this.componentUuid = componentUuid;
		this.domain = domainId;
		this.overrideMessage = overrideMessage;
		// userSession must not be null. If no active session is found, adminSession stays null and
		// getAdminLog skips the tracking fields.
		adminSession = AdminService.getInstance().getActiveSession(userSession.getId());
	}
		
	public ComponentType getComponentType() {
		return componentType;
	}
	
	public int getComponentId() {
		return componentId;
	}
	
	public String getComponentUuid() {
		return componentUuid;
	}
	
	public String getComponentName() {
		return componentName;
	}
	
	protected byte[] marshallObject() throws DAOException, EncodingException, IPWorksZipException, UnsupportedEncodingException {
		return null;
	}

	
	protected int getDomainId() {
		return domain;
	}

	@Override
	public String getOverrideMessage() {
		// Returning the caller's message replaces the base default of null.
		return overrideMessage;
	}
}
