/*
 * Wraps an SSH server Connection as an active session so it can be tracked by id and disconnected.
 */
package com.evtenia.dpa.gsftp;

import com.evtenia.dpa.services.ActiveSession;
import com.maverick.sshd.Connection;

import java.util.UUID;

public class GSFTPActiveSession extends ActiveSession {

	private static final long serialVersionUID = -8094113582851921939L;
	private Connection connection = null;

	public GSFTPActiveSession() {
		super();
	}	

	/**
	 * The argument must be a Connection or the cast throws; each call assigns a fresh random
	 * tracking id.
	 */
	public void setWrappedSession(Object wrapped) {
		connection = (Connection)wrapped;
		super.setWrappedSession(wrapped);
		super.setTrackingId(UUID.randomUUID().toString());
	}
	 
	/**
	 * Needs setWrappedSession to have run first; otherwise connection is null.
	 */
	public void kill() {
		connection.disconnect("");
	}

}
