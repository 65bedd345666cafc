/*
 * Registers the AS4 service as a singleton with service code 256 and tracks its active HTTP
 * sessions in a concurrent map keyed by session ID. addSession wraps an HttpSession as a local
 * GHTTPSActiveSession and removeSession drops it, while getServiceSessions hands out a snapshot
 * list of the map's values. When a login succeeds, fireLoginSuccessfulEvent fills the stored entry
 * with the addresses, ports and user from the event before passing the event on. Starting the
 * service reports the active GHTTPS listeners, and it does not start automatically.
 */
package com.evtenia.ga.ws.as4;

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

public class AS4Service extends AbstractService {

    private Map<String,GHTTPSActiveSession> activeSessions = null;

    private AS4Service() {
        activeSessions = new ConcurrentHashMap<>();
    }

    /**
     * The holder class defers creating the instance until getInstance first runs.
     */
    private static class AS4ServiceHolder {
        public static final AS4Service INSTANCE = new AS4Service();
    }

    public synchronized static AS4Service getInstance() {
        return AS4ServiceHolder.INSTANCE;
    }

    @Override
    protected List<? extends ActiveSession> getServiceSessions() {
        // Copied, so callers iterate a snapshot while sessions are added or removed concurrently.
        List<GHTTPSActiveSession> list = new ArrayList<>(activeSessions.size());
        list.addAll(activeSessions.values());

        return list;
    }

    @Override
    public boolean translateRemoteAddress() {
        return false;
    }

    @Override
    public String getLabel() {
        return "AS4";
    }

    @Override
    public int getServiceCode() {
        return 256;
    }

    @Override
    public boolean isAutoStartup() {
        return false;
    }

    @Override
    protected List<ListenerInfo> startService() throws ServiceException {
        // Reports the listeners the GHTTPS listener cache currently has active rather than opening
        // any of its own.
        return GHTTPSListenerInfoCache.getInstance().getActiveListeners();
    }

    @Override
    protected void stopService() throws ServiceException {

    }

    public void addSession(HttpSession session) {

        GHTTPSActiveSession webUserSession = new GHTTPSActiveSession();
        String id = session.getId();
        webUserSession.setId(id);
        webUserSession.setProtocol("as4");
        webUserSession.setCreationTime(session.getCreationTime());
        webUserSession.setWrappedSession(session);
        // Records this node's name and cluster address and marks the session as local.
        webUserSession.setSystemName(SystemInfo.getName());
        webUserSession.setSystemAddress(ClusterManager.getInstance().getMyAddress());
        webUserSession.setServiceCode(getServiceCode());
        webUserSession.setLocalSystem(true);
        activeSessions.put(id, webUserSession);
    }

    public void removeSession(HttpSession session) {
        activeSessions.remove(session.getId());
    }

    /**
     * Returns an empty string when no session is registered under sid.
     */
    public String getTrackingId(String sid) {
        GHTTPSActiveSession session = activeSessions.get(sid);

        if(session!=null) {
            return session.getTrackingId();
        }

        return "";
    }

    @Override
    public void fireLoginSuccessfulEvent(LoginSuccessfulEvent loginSuccessfulEvent) {

        // Requires addSession to have registered this session ID first, since the entry is updated
        // without a null check.
        String sessionID = loginSuccessfulEvent.getSessionID();
        GHTTPSActiveSession session = activeSessions.get(sessionID);
        session.setRemoteAddress(loginSuccessfulEvent.getRemoteAddress());
        session.setRemotePort(loginSuccessfulEvent.getRemotePort());
        session.setThroughGateway(loginSuccessfulEvent.getSession().isThroughGateway());
        session.setLocalAddress(loginSuccessfulEvent.getLocalAddress());
        session.setLocalPort(loginSuccessfulEvent.getLocalPort());
        session.setUser(loginSuccessfulEvent.getUser().getName());
        super.fireLoginSuccessfulEvent(loginSuccessfulEvent);
    }

    @Override
    public boolean killSession(String sessionID) {
        return false;
    }
}
