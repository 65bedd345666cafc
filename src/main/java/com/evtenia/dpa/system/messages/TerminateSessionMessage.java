package com.evtenia.dpa.system.messages;

import com.evtenia.dpa.services.ActiveSession;

import java.io.Serializable;

/**
	This message is used to terminate a session on a gateway.
 */
public class TerminateSessionMessage extends AbstractSystemMessage implements Serializable {
	private static final long serialVersionUID = -5002265014712329354L;
	/**
	 * Stays null until set; the session and the user name may each identify what to end.
	 */
	private ActiveSession session = null;
	private String userName = null;
	/**
	 * Defaults to false, so device sessions are left open unless asked for.
	 */
	private boolean terminateDeviceSessions = false;
	
	/**
	 * @return the session
	 */
	public ActiveSession getSession() {
		return session;
	}
	/**
	 * @param session the session to set
	 */
	public void setSession(ActiveSession session) {
		this.session = session;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * @param userName the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * @return the terminateDeviceSessions
	 */
	public boolean isTerminateDeviceSessions() {
		return terminateDeviceSessions;
	}
	/**
	 * @param terminateDeviceSessions the terminateDeviceSessions to set
	 */
	public void setTerminateDeviceSessions(boolean terminateDeviceSessions) {
		this.terminateDeviceSessions = terminateDeviceSessions;
	}
}
