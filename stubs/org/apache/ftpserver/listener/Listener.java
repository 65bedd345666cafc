/*
 * Stand-in replacing ftpserver-core 1.1.4's Listener interface (same members), with two settings the
 * first commit gives its listeners through the replacement ListenerFactory and no served version
 * has: whether plain (not yet secured) logins are refused, and the character encoding of the
 * control connection. Written from the library's public API; it shadows the jar's interface.
 */
package org.apache.ftpserver.listener;

import java.net.InetAddress;
import java.util.List;
import java.util.Set;

import org.apache.ftpserver.DataConnectionConfiguration;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.impl.FtpServerContext;
import org.apache.ftpserver.ipfilter.SessionFilter;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.apache.mina.filter.firewall.Subnet;

public interface Listener {

	void start(FtpServerContext serverContext);

	void stop();

	boolean isStopped();

	void suspend();

	void resume();

	boolean isSuspended();

	Set<FtpIoSession> getActiveSessions();

	boolean isImplicitSsl();

	SslConfiguration getSslConfiguration();

	int getPort();

	String getServerAddress();

	DataConnectionConfiguration getDataConnectionConfiguration();

	int getIdleTimeout();

	List<InetAddress> getBlockedAddresses();

	List<Subnet> getBlockedSubnets();

	SessionFilter getSessionFilter();

	/**
	 * @return true when a client must secure the control connection (AUTH, or implicit SSL)
	 *         before it may log in
	 */
	default boolean isForceSSL() {
		return false;
	}

	/**
	 * @return the character encoding of the commands and replies on the control connection
	 */
	default String getEncoding() {
		return "UTF-8";
	}
}
