package com.evtenia.dpa.services;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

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
		// Throws NullPointerException if called before setWrappedSession. Ended on a thread of its
		// own: at a session's end MyFaces drops the view scope of the faces request current on the
		// thread, the admin's when an admin screen ends a web client session.
		CompletableFuture.runAsync(httpSession::invalidate).join();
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
