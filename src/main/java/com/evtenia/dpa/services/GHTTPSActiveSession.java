package com.evtenia.dpa.services;

import java.util.UUID;

import javax.servlet.http.HttpSession;

/**
 * Byte counters report -1 because HTTP sessions do not track transfer totals.
 */
public class GHTTPSActiveSession extends ActiveSession {
	private static final long serialVersionUID = -4360563163713266066L;
	private HttpSession httpSession = null;
	
	@Override
	public void setWrappedSession(Object wrappedSession) {
		httpSession = (HttpSession)wrappedSession;
		
		super.setWrappedSession(wrappedSession);
		// Each wrap gets a new random tracking id.
		super.setTrackingId(UUID.randomUUID().toString());
	}
	
	@Override
	public void kill() {
		// Throws NullPointerException if called before setWrappedSession.
		httpSession.invalidate();
	}

	@Override
	public long getBytesReceived() {
		return -1;
	}

	@Override
	public long getBytesSent() {
		return -1;
	}
}
