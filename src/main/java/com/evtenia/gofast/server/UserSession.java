package com.evtenia.gofast.server;

import com.evtenia.gofast.server.impl.GoFastUser;

import java.util.UUID;

/**
 * A session of the GoFast server: its id, its control connection and, once logged in, its user.
 */
public class UserSession {
	/**
	 * A random UUID made once per session. UserSessionManager uses it as the key of its id map.
	 */
	private final String id = UUID.randomUUID().toString();
	private final Connection connection;
	/**
	 * volatile, so a user set by setUser on one thread is seen by isAuthenticated on another.
	 */
	private volatile GoFastUser user = null;
	private int loginFailures = 0;

	UserSession(Connection connection) {
		this.connection = connection;
	}

	public String getId() {
		return id;
	}

	public Connection getConnection() {
		return connection;
	}

	public GoFastUser getUser() {
		return user;
	}

	void setUser(GoFastUser user) {
		this.user = user;
	}

	public boolean isAuthenticated() {
		return user != null;
	}

	/**
	 * Counted without locking. Returns the count including this failure, so the first failure
	 * returns 1.
	 */
	int addLoginFailure() {
		return ++loginFailures;
	}

	/**
	 * Ends the session by closing its control connection.
	 */
	public void kill() {
		// This method does not remove the session from UserSessionManager.
		connection.getChannel().close();
	}
}
