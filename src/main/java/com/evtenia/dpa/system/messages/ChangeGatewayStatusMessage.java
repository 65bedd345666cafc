/*
 * Serializable system message for a gateway action: it holds the gateway, a start, stop or restart
 * action, a user session and a remote flag. It is built empty and filled through setters.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.gateway.SystemGateway;

import java.io.Serializable;

public class ChangeGatewayStatusMessage extends AbstractSystemMessage
		implements Serializable {
	private static final long serialVersionUID = 7272054536973823460L;
	private SystemGateway systemGateway = null;
	private ActionType actionType = null;
	private UserSession userSession = null;
	/**
	 * Defaults to false until setRemote is called.
	 */
	private boolean remote = false;

	public ChangeGatewayStatusMessage() {
	}

	public SystemGateway getSystemGateway() {
		return systemGateway;
	}

	public void setSystemGateway(SystemGateway systemGateway) {
		this.systemGateway = systemGateway;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public void setUserSession(UserSession session) {
		this.userSession = session;
	}

	public boolean isRemote() {
		return remote;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}
}
