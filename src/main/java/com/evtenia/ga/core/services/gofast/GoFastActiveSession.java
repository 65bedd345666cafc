package com.evtenia.ga.core.services.gofast;

import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.gofast.server.UserSession;

import java.util.UUID;

/**
 * A GoFastActiveSession wraps the GoFast server's user session so that it can
 * be tracked and killed as an active session.
 */
public class GoFastActiveSession extends ActiveSession{

	private static final long serialVersionUID = 6216249896597824020L;
	private UserSession session=null;
	
	@Override
	public void setWrappedSession(Object wrappedSession) {
		// The cast fails with ClassCastException before anything is stored if the object is not a
		// UserSession.
		this.session=(UserSession)wrappedSession;
		super.setWrappedSession(wrappedSession);
		// Every wrap gets a fresh random tracking id, so rewrapping changes the id.
		super.setTrackingId(UUID.randomUUID().toString());
	}
	
	@Override
	public void kill() {
		// Requires setWrappedSession to have been called first, otherwise session is null.
		session.kill();
	}

}
