/*
 * Records a successful PeSIT login with the server, preconnect and requester ids. It passes no
 * domain id to its base, unlike the failed-login event. It also does not override the user name,
 * so the server id is available only through getServerId.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.LoginSuccessfulEvent;

/**
 * <!-- PesitLoginSuccessfulEvent -->
 * This class naturally models a Pesit login successful event
 */
public class PesitLoginSuccessfulEvent extends LoginSuccessfulEvent {
		
	private static final long serialVersionUID = -5326242586451073025L;
	
	private String serverId= null;
	private String preconnectId = null;
	private String requesterId = null;
	
	public PesitLoginSuccessfulEvent(Object source, WebUserSession userSession, 
			long id, String remarks, String serverId, String preconnectId, String requesterId) {
		// The base event receives only the source, session, id and remarks.
		super(source, userSession, id, remarks);

		this.serverId = serverId;
		this.preconnectId = preconnectId;
		this.requesterId = requesterId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getPreconnectId() {
		return preconnectId;
	}

	public void setPreconnectId(String preconnectId) {
		this.preconnectId = preconnectId;
	}

	public String getRequesterId() {
		return requesterId;
	}

	public void setRequesterId(String requesterId) {
		this.requesterId = requesterId;
	}
}
