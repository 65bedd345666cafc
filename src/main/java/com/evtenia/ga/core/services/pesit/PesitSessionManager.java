/*
 * Tracks live PeSIT connections in three structures, each keyed by the Netty channel's long id
 * text: a cache of user sessions limited by access time, a map from remote address to session id,
 * and a map of active-session wrappers used for listing. initialize must run first; the lookup,
 * create and remove methods throw IllegalStateException otherwise, and GPesitService calls it
 * while configuring the server. createSession fills all three structures and removeSession clears
 * all three. Sessions dropped from the cache have their channel closed through fireCleanupEvent.
 */
package com.evtenia.ga.core.services.pesit;

import com.evtenia.commons.AccessedTimeLimitCache;
import com.evtenia.commons.CacheCleanupEvent;
import com.evtenia.commons.CacheCleanupListener;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.gateway.GatewayAPI;
import com.evtenia.ga.core.pesit.impl.PesitUserSession;
import com.evtenia.gofast.server.UserSession;

import io.netty.channel.Channel;

import java.net.InetSocketAddress;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton based manager class for maintaining current PESIT sessions
 */
public class PesitSessionManager implements CacheCleanupListener {

	/**
	 * Entries expire by access time after the configured timeout, and this manager is registered
	 * as the cache's cleanup listener.
	 */
	private AccessedTimeLimitCache<String,PesitUserSession> sessions=null;
	private Map<InetSocketAddress,String> sessionIdsByAddress=null;
	private Map<String,GPesitActiveSession> activeSessions=null;
	private boolean initialized=false;
	
	private PesitSessionManager() {
	}
	
	private static class PesitSessionManagerHolder {
		public static final PesitSessionManager INSTANCE = new PesitSessionManager();
    }
	
	public static synchronized PesitSessionManager getInstance() {
		return(PesitSessionManagerHolder.INSTANCE);
	}
	
	/**
	 * Initialize internal values of this object
	 * @param timeout session timeout in seconds
	 */
	public void initialize(long timeout) {
		// timeout is given in seconds: the default 300 becomes 300000 ms.
		this.sessions=new AccessedTimeLimitCache<>("PeSIT Session",50,timeout * 1000L);
		this.sessions.setCleanupListener(this);
		
		this.sessionIdsByAddress=new ConcurrentHashMap<>(new HashMap<>());
		this.activeSessions=new ConcurrentHashMap<>(new HashMap<>());
		
		// A second call replaces all three structures with new, empty ones.
		this.initialized=true;
	}
	
	/**
	 * 
	 * @param sessionId
	 * @return
	 */
	public PesitUserSession get(String sessionId) {

		this.isInitialized();
		return(this.sessions.get(sessionId));
	}

	/**
	 * 
	 * @param remoteAddress
	 * @return
	 */
	public PesitUserSession get(InetSocketAddress remoteAddress) {
		
		this.isInitialized();
		// The lookup runs in two steps, from address to session id and then from session id to
		// session.
		String sessionId=this.sessionIdsByAddress.get(remoteAddress);
		return(this.sessions.get(sessionId));
	}
	
	/** 
	 * Return the PeSIT session as on ActiveSession object
	 * @param sessionId
	 * @return
	 */
	public GPesitActiveSession getActiveSession(String sessionId) {
		this.isInitialized();
		return(this.activeSessions.get(sessionId));
	}

	/**
	 * Create a new PESIT session for the Channel ident. 
	 * @param channel
	 * @return
	 */
	public PesitUserSession createSession(final Channel channel) {

		this.isInitialized();
		
		PesitUserSession retval=null;
		// The channel's long id text is the session id used in all three structures and by
		// killSession.
		String sessionId=channel.id().asLongText();
		retval=new PesitUserSession(System.currentTimeMillis(),channel);
		// A session whose channel has no remote address is still returned but is not registered,
		// so later lookups will not find it.
		if (channel!=null && channel.remoteAddress()!=null) {
			this.sessions.put(sessionId, retval);
			this.sessionIdsByAddress.put((InetSocketAddress)channel.remoteAddress(), sessionId);
			GPesitActiveSession session=this.createActiveSession(retval);
			this.activeSessions.put(sessionId, session);
		}
		
		return(retval);
	}

	/**
	 * Copies connection details into the wrapper when it is created. The user is set only if the
	 * session is already authenticated, and the byte counts are the values read at that moment.
	 */
	private GPesitActiveSession createActiveSession(PesitUserSession userSession) {

		GPesitActiveSession retval=new GPesitActiveSession();
		retval.setProtocol("pesit");
		retval.setId(userSession.getChannel().id().asLongText());
		if (userSession.isAuthenticated())
			retval.setUser(userSession.getPartnerContext().getPartnerName());
		InetSocketAddress remoteAddress=(InetSocketAddress)userSession.getChannel().remoteAddress();
		InetSocketAddress localAddress=(InetSocketAddress)userSession.getChannel().localAddress();
		//lookup in gateway translation table
		Optional<InetSocketAddress> op=GatewayAPI.getTranslatedAddress(remoteAddress);
		// A known gateway translation replaces the remote address and marks the session as coming
		// through the gateway; the local address is not translated.
		if (op.isPresent()) {
			remoteAddress=op.get();
			retval.setThroughGateway(true);
		}
		retval.setRemoteAddress(remoteAddress.getAddress().getHostAddress());
		retval.setRemotePort(remoteAddress.getPort());
		retval.setLocalAddress(localAddress.getAddress().getHostAddress());
		retval.setLocalPort(localAddress.getPort());
		retval.setCreationTime(userSession.getStartTime());
		retval.setBytesReceived(userSession.getBytesReceived());
		retval.setBytesSent(userSession.getBytesSent());
		// setWrappedSession also gives the wrapper a new random tracking id.
		retval.setWrappedSession(userSession);
		retval.setServiceCode(512);
		retval.setSystemName(SystemInfo.getName());
		retval.setSystemAddress(ClusterManager.getInstance().getMyAddress());
		retval.setLocalSystem(true);
		return(retval);
	}

	/**
	 * Return all PESIT sessions wrapped into a {@link UserSession} object
	 * @return
	 */
	public Collection<PesitUserSession> getSessions() {
		this.isInitialized();
		return(this.sessions.getAll());
	}
	
	/**
	 * Return all PESIT sessions wrapped into a {@link GPesitActiveSession} object
	 * @return
	 */
	public Collection<GPesitActiveSession> getActiveSessions() {
		this.isInitialized();
		return(this.activeSessions.values());
	}

	/**
	 * Remove the session from this manager
	 * @param session
	 */
	public void removeSession(PesitUserSession session) {
		// Removal goes through the session's channel, so it clears the same keys that
		// createSession set.
		this.removeSession(session.getChannel());
	}
	
	/**
	 * Remove the session from this manager
	 * @param channel
	 */
	public void removeSession(Channel channel) {
		this.isInitialized();
		// The entry is cleared from all three structures using the channel's id and its remote
		// address.
		String sessionId=channel.id().asLongText();
		this.sessions.remove(sessionId);
		this.sessionIdsByAddress.remove(channel.remoteAddress());
		this.activeSessions.remove(sessionId);
	}
	
	/**
	 * Despite its name, this method returns nothing: it throws IllegalStateException when
	 * initialize has not run.
	 */
	private void isInitialized() {
		if (!this.initialized)
			throw(new IllegalStateException("PesitSessionManager has not been initialized"));
	}

	@Override
	public void fireCleanupEvent(CacheCleanupEvent event) {
		/*
		 * Close session netty channel when removed from cache
		 */
		PesitUserSession session=null;
		// Only removed objects that are UserSession instances are handled; each is cast to
		// PesitUserSession and its Netty channel is closed.
		for (Object obj : event.getObjectsRemoved()) {
			if (obj instanceof UserSession) {
				session=(PesitUserSession)obj;
				session.getChannel().close();
			}
		}
	}
	
	/**
	 * Shut down this session manager
	 */
	public void shutdown() {
		// Does nothing when initialize never ran, because there is then no cache to close.
		if (this.initialized) {
			this.sessions.close();
		}
	}
}
