/*
 * Tracks active AS2 HTTP sessions in a singleton service so they can be listed with other
 * services' sessions. Sessions enter through addSession and leave through removeSession, keyed by
 * servlet session id in a concurrent map. fireLoginSuccessfulEvent later fills in connection and
 * user details on an entry that must already be present.
 */
package com.evtenia.dpa.ghttps.as2;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.AbstractService;
import com.evtenia.dpa.services.ActiveSession;
import com.evtenia.dpa.services.GHTTPSActiveSession;
import com.evtenia.dpa.services.ServiceException;
import com.evtenia.dpa.services.events.LoginSuccessfulEvent;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.ghttps.GHTTPSListenerInfoCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

public class AS2Service extends AbstractService {

	private Map<String, GHTTPSActiveSession> activeSessions = null;

	/**
	 * Private so that the holder class supplies the single instance, created when getInstance
	 * first touches AS2ServiceHolder.
	 */
	private AS2Service() {
        activeSessions = new ConcurrentHashMap<String, GHTTPSActiveSession>();		
	}

    private static class AS2ServiceHolder
    {
        public static final AS2Service INSTANCE = new AS2Service();
    }

    /**
     * The holder class already makes creation thread-safe through class initialization, so
     * synchronized only adds a lock per call.
     */
    public static synchronized AS2Service getInstance()
    {
        return AS2ServiceHolder.INSTANCE;
    }
	
	/**
	 * Returns a copied list, so callers can iterate while sessions are added or removed
	 * concurrently.
	 */
	@Override
	public List<? extends ActiveSession> getServiceSessions() {
		List<GHTTPSActiveSession> l = new ArrayList<GHTTPSActiveSession>(activeSessions.size());
		l.addAll(activeSessions.values());
		return(l);
	}
	
	@Override
	public boolean translateRemoteAddress() {
		return(false);
	}

	@Override
	public String getLabel() {
		return("AS2");
	}

	@Override
	public int getServiceCode() {
		return(16);
	}

	@Override
	public boolean isAutoStartup() {
		return(false);
	}

	@Override
	protected List<ListenerInfo> startService() throws ServiceException {
		return(GHTTPSListenerInfoCache.getInstance().getActiveListeners());
	}

	@Override
	protected void stopService() throws ServiceException {

	}
	
	public void addSession(HttpSession session) {
		GHTTPSActiveSession s = new GHTTPSActiveSession();
		String sessionId = session.getId();
		s.setId(sessionId);
		s.setProtocol("as2");
		s.setCreationTime(session.getCreationTime());
		s.setWrappedSession(session);
		s.setSystemName(SystemInfo.getName());
		s.setSystemAddress(ClusterManager.getInstance().getMyAddress());
		s.setServiceCode(getServiceCode());
		s.setLocalSystem(true);
		activeSessions.put(sessionId, s);
	}
	
	public void removeSession(HttpSession session) {
		activeSessions.remove(session.getId());
	}
	
	/**
	 * An unknown session id yields an empty string rather than null.
	 */
	public String getTrackingId(String sessionId) {
		GHTTPSActiveSession s = activeSessions.get(sessionId);
		if (s != null) return(s.getTrackingId());
		return("");
	}
	
	/**
	 * Relies on addSession having registered the session id. For an unregistered id, get returns
	 * null and the first setter call throws NullPointerException.
	 */
	@Override
	public void fireLoginSuccessfulEvent(LoginSuccessfulEvent ev) {
		String sessionId = ev.getSessionID();
		GHTTPSActiveSession s = activeSessions.get(sessionId);
		s.setRemoteAddress(ev.getRemoteAddress());
		s.setRemotePort(ev.getRemotePort());
		s.setThroughGateway(ev.getSession().isThroughGateway());
		s.setLocalAddress(ev.getLocalAddress());
		s.setLocalPort(ev.getLocalPort());
		s.setUser(ev.getUser().getName());
		super.fireLoginSuccessfulEvent(ev);
	}
		
	/**
	 * AS2 sessions cannot be ended through the service, and the call always reports false.
	 */
	@Override
	public boolean killSession(String sessionID) {
		return(false);
	}

}
