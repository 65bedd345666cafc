package com.evtenia.gofast.server;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The open sessions of the GoFast server, by session id and by the client's address.
 */
public class UserSessionManager {

	/**
	 * A single instance, made when the class loads.
	 */
	private static final UserSessionManager INSTANCE = new UserSessionManager();

	private final Map<String, UserSession> byId = new ConcurrentHashMap<String, UserSession>();
	/**
	 * One session per remote address. A second session from the same address and port replaces the
	 * first here, while both stay in byId.
	 */
	private final Map<InetSocketAddress, UserSession> byAddress = new ConcurrentHashMap<InetSocketAddress, UserSession>();

	private UserSessionManager() {
	}

	public static UserSessionManager getInstance() {
		return INSTANCE;
	}

	public UserSession get(String id) {
		return byId.get(id);
	}

	public UserSession get(InetSocketAddress remoteAddress) {
		return byAddress.get(remoteAddress);
	}

	void add(UserSession session) {
		byId.put(session.getId(), session);
		// ConcurrentHashMap takes no null keys, so the connection must already have a remote
		// address.
		byAddress.put(session.getConnection().getRemoteSocketAddress(), session);
	}

	void remove(UserSession session) {
		byId.remove(session.getId());
		// Removes whatever session is mapped to the address, even one added later from the same
		// address and port.
		byAddress.remove(session.getConnection().getRemoteSocketAddress());
	}
}
