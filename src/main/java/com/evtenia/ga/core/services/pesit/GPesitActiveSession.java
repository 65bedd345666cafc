/*
 * Wraps a PeSIT user session in the generic active-session type, so the service can list live
 * PeSIT connections, read their web user and kill them through the common session interface.
 */
package com.evtenia.ga.core.services.pesit;

import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;

import java.util.UUID;

public class GPesitActiveSession extends ActiveSession {

	private static final long serialVersionUID = 4875303947760430927L;
	private PesitUserSession session=null;

	public GPesitActiveSession() {
		super();
	}

	@Override
	public void setWrappedSession(Object session) {
		this.session=(PesitUserSession)session;
		super.setWrappedSession(session);
		super.setTrackingId(UUID.randomUUID().toString());
	}

	@Override
	public void kill() {
		session.kill();
	}
	
	@Override
	public String getUser() {
		// Returns null when no session has been wrapped yet or the wrapped session has no web
		// user.
		return((session!=null && session.getWebUserVO()!=null) ? session.getWebUserVO().getName() : null);
	}

}
