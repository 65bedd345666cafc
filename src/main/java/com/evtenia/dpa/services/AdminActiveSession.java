/*
 * Active-session record for an HTTP admin session, which also stores where its submissions came
 * from.
 */
package com.evtenia.dpa.services;

import com.evtenia.ga.data.db.adminlog.SubmittedFromType;

import java.util.UUID;

import javax.servlet.http.HttpSession;

public class AdminActiveSession extends ActiveSession {

	private static final long serialVersionUID = 5807216280647632765L;
	
	private SubmittedFromType submittedFrom = null;
	private HttpSession httpSession = null;

	@Override
	public void setWrappedSession(Object session) {
		// The wrapped object must be an HttpSession. Each call assigns a new random UUID tracking
		// id, which AdminService.updateSession later replaces.
		httpSession = (HttpSession) session;
		super.setWrappedSession(session);
		//Assigns a fresh random tracking id to the wrapped session
		super.setTrackingId(UUID.randomUUID().toString());
	}

	@Override
	public void kill() {
		// setWrappedSession must have run first, because this invalidates the stored HTTP session.
		httpSession.invalidate();
	}

	@Override
	public long getBytesReceived() {
		// Returns -1, because this class keeps no byte totals.
		return -1;
	}

	@Override
	public long getBytesSent() {
		return -1;
	}

	public SubmittedFromType getSubmittedFrom() {
		return submittedFrom;
	}

	public void setSubmittedFrom(SubmittedFromType submittedFrom) {
		this.submittedFrom = submittedFrom;
	}

	
}
