/*
 * Records a failed PeSIT login. Beyond the base login-failure data, it keeps the protocol error
 * code, the phase, and the server, preconnect and requester ids. The server id is reported as the
 * user name, so audit consumers that read the user name see the PeSIT server id instead of any
 * name taken from the web session.
 */
package com.evtenia.ga.core.auditlog.pesit.event;

import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.services.WebUserSession;
import com.evtenia.dpa.services.events.LoginFailedEvent;
import com.otonet_lab.interfaces.errors.PeSITErrorCode;
import com.otonet_lab.interfaces.errors.PeSITPhase;

/**
 * <!-- PesitLoginFailedEvent -->
 * This class naturally models a Pesit login failed event
 */
public class PesitLoginFailedEvent extends LoginFailedEvent {
		
	private static final long serialVersionUID = -2904256654707915202L;
	
	private PeSITErrorCode errorCode = null;
	private PeSITPhase phase = null;

	/**
	 * Exposed only through getUserName; the class has no getter or setter under its own name.
	 */
	private String serverId= null;
	private String preconnectId = null;
	private String requesterId = null;
	
	public PesitLoginFailedEvent(Object source, WebUserSession userSession, 
			int domainId, long id, String remarks, LoginException exception,
			PeSITErrorCode errorCode, PeSITPhase phase, 
			String serverId, String preconnectId, String requesterId) {
		
		// The session, domain id, remarks and exception are handled by the base login-failure
		// event; the PeSIT-specific values are stored here.
		super(source, userSession, domainId, id, remarks, exception);
		
		this.errorCode = errorCode;
		this.phase = phase;
		
		this.serverId = serverId;
		this.preconnectId = preconnectId;
		this.requesterId = requesterId;
	}

	public PeSITErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(PeSITErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public PeSITPhase getPhase() {
		return phase;
	}

	public void setPhase(PeSITPhase phase) {
		this.phase = phase;
	}

	/**
	 * Returns the server id, or null when none was passed to the constructor.
	 */
	@Override
	public String getUserName(){
		return serverId;		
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
