/*
 * Runs the admin console as a service. A single lazily created instance keeps a map from HTTP
 * session id to AdminActiveSession and dispatches admin log events to its listeners. A session
 * must be registered with addSession before updateSession or setSessionSubmittedFrom is called for
 * the same id, because both of those dereference the entry they look up. removeSession drops the
 * entry. Starting only loads listener data from AdminListenerInfoCache, and stopping does nothing.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.events.AdminLogEvent;
import com.evtenia.dpa.services.listeners.AdminEventListener;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.services.ListenerInfo;
import com.evtenia.ga.core.services.admin.AdminListenerInfoCache;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.license.gen2.LicenseException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdminService extends AbstractService {

	private static final Logger LOGGER = LoggerFactory.getLogger(AdminService.class);
	
	/**
	 * The holder class is loaded on the first getInstance call, so the instance is built once,
	 * lazily, under the JVM's class-initialization locking.
	 */
	private static class AdminServiceHolder {
	   public static final AdminService INSTANCE = new AdminService(); 	
	}
	
	/**
	 * The field is static but is assigned by the constructor, which the holder runs only once. A
	 * ConcurrentHashMap lets entries be added and removed while other threads read it.
	 */
	private static Map<String, AdminActiveSession> activeSessions = null;
	
	/**
	 * Private constructor because of singleton implementation
	 */
	private AdminService() {
		super();
		// Registers the shared AdminEventListener so that fireAdminLoginEvent has a receiver.
		listenerList.add(AdminEventListener.class, AdminEventListener.getInstance());
		activeSessions = new ConcurrentHashMap<String, AdminActiveSession>();
	}
	
	/**
	 * Returns the unique instance of the Admin service
	 * @return AdminService
	 */
	public static synchronized AdminService getInstance() {
		return AdminServiceHolder.INSTANCE;
	}

	@Override
	public String getGatewayLoadBalancerRule() {
		return "https";
	}

	@Override
	protected List<AdminActiveSession> getServiceSessions() {
		
		// Copies the current entries into a new list, so the result does not change when sessions
		// are later added or removed.
		List<AdminActiveSession> result = new ArrayList<AdminActiveSession>(activeSessions.size());
		
		for(String sessionId : activeSessions.keySet()) {
			result.add(activeSessions.get(sessionId));
		}
		
		return result;
	}

	@Override
	public boolean translateRemoteAddress() {
		return false;
	}

	public String getTrackingId(String sessionId) {
		
		AdminActiveSession ses = activeSessions.get(sessionId);
		if (ses != null) {
			return ses.getTrackingId();
		}
		
		// An unknown session id returns an empty string, not null.
		return "";
	}
	
	public void addSession(HttpSession session) {

		AdminActiveSession ses = new AdminActiveSession();
		String sessionId = session.getId();
		
		ses.setId(sessionId);
		ses.setProtocol("admin");
		// The value 128 matches getServiceCode.
		ses.setServiceCode(128);
		ses.setCreationTime(session.getCreationTime());
		
		// Setting the wrapped session also gives the entry a fresh random tracking id, which
		// updateSession replaces.
		ses.setWrappedSession(session);
		
		ses.setSystemName(SystemInfo.getName());
		ses.setSystemAddress(ClusterManager.getInstance().getMyAddress());
		ses.setLocalSystem(true);
		
		activeSessions.put(sessionId, ses);
	}
	
	public void updateSession(HttpSession session, String remoteAddress, int remotePort,  
			String localAddress, int localPort, String user, String trackingId) {
		String ssesionId = session.getId();
		
		// Overwrites the network details, the user and the tracking id that were set at
		// registration.
		AdminActiveSession ses = activeSessions.get(ssesionId);
		ses.setRemoteAddress(remoteAddress);
		ses.setRemotePort(remotePort);
		ses.setLocalAddress(localAddress);
		ses.setLocalPort(localPort);
		ses.setUser(user);
		ses.setTrackingId(trackingId);
	}
	
	public AdminActiveSession getActiveSession(String sessionId) {
		return activeSessions.get(sessionId);
	}
	
	/**
	 * Sets submitted from field for a session
	 * @param sessionId
	 * @param submittedFrom
	 */
	public void setSessionSubmittedFrom(String sessionId, SubmittedFromType submittedFrom) {
		AdminActiveSession ses = activeSessions.get(sessionId);
		ses.setSubmittedFrom(submittedFrom);
	}
	
	/**
	 * Removes the session
	 * @param session
	 */
	public void removeSession(HttpSession session) {
		activeSessions.remove(session.getId());
	}
	
	/**
	 * @return Returns the logger.
	 */
	public static Logger getLogger() {
		return LOGGER;
	}

	@Override
	public int getServiceCode() {
		return 128;
	}

	@Override
	public String getLabel() {
		return "Admin";
	}

	@Override
	public boolean killSession(String sessionId) {
		// Admin sessions cannot be closed through this service, so the request always returns
		// false.
		return false;
	}

	@Override
	public boolean isAutoStartup() {
		return false;
	}

	@Override
	public boolean isStateManaged() {
		return false;
	}

	@Override
	protected List<ListenerInfo> startService() throws ServiceException, LicenseException {
		
		//listeners for admin are loaded directly from 
		//AdminListenerInfoCache.
		return AdminListenerInfoCache.getInstance().getActiveListeners();
	}

	@Override
	protected void stopService() throws ServiceException {		
	}

	@Override
	public boolean isWebUserService() {
		return false;
	}
	
	public void fireAdminLoginEvent(AdminLogEvent evt) {
		// The array holds class/listener pairs. The loop steps by two from the last pair, checking
		// the class at i and calling the listener at i+1, so listeners run in reverse order of
		// registration.
		Object[] listeners = listenerList.getListenerList();
		
		for(int i=listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==AdminEventListener.class) {
				((AdminEventListener)listeners[i+1]).afterLogin(evt);
			}
		}
	}
}
