/*
 * Stand-in replacing ftpserver-core 1.1.4's Listener interface (the members called here and by the
 * library), with two settings the first commit gives its listeners through the replacement
 * ListenerFactory and no served version has: whether plain (not yet secured) logins are refused,
 * and the character encoding of the control connection. Written from the library's public API; it
 * shadows the jar's interface.
 */
package org.apache.ftpserver.listener;

import java.util.Set;

import org.apache.ftpserver.DataConnectionConfiguration;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.ssl.SslConfiguration;

public interface Listener {

	void start(FtpServerContext serverContext);

	void stop();

	void suspend();

	void resume();

	Set<FtpIoSession> getActiveSessions();

	boolean isImplicitSsl();

	SslConfiguration getSslConfiguration();

	DataConnectionConfiguration getDataConnectionConfiguration();

	int getIdleTimeout();

	/**
	 * @return true when a client must secure the control connection (AUTH, or implicit SSL)
	 *         before it may log in
	 */
	default boolean isForceSSL() {
		// Listeners not made by the replacement ListenerFactory never force SSL and always use
		// UTF-8.
		return false;
	}

	/**
	 * @return the character encoding of the commands and replies on the control connection
	 */
	default String getEncoding() {
		return "UTF-8";
	}
}
