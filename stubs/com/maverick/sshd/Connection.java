/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.events.Event;
import com.maverick.nio.DaemonContext;
import com.maverick.sshd.platform.FileSystem;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.sshd.common.AttributeRepository.AttributeKey;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.server.session.ServerSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One client connection to the server (an Apache MINA SSHD server session), with the properties
 * the project keeps on it.
 */
public class Connection {
	private static final Logger LOGGER = LoggerFactory.getLogger(Connection.class);
	private static final AttributeKey<Connection> KEY = new AttributeKey<>();

	private final ServerSession session;
	private final SshContext context;
	private final String sessionId = UUID.randomUUID().toString();
	private final Map<String, Object> properties = new HashMap<>();
	private volatile String username = null;

	private Connection(ServerSession session, SshContext context) {
		this.session = session;
		this.context = context;
	}

	static Connection attach(ServerSession session, SshContext context) {
		Connection connection = new Connection(session, context);
		session.setAttribute(KEY, connection);
		return connection;
	}

	/**
	 * The connection of a server session, or null when the session is not one of this server's.
	 */
	public static Connection of(Session session) {
		return session == null ? null : session.getAttribute(KEY);
	}

	public SshContext getContext() {
		return context;
	}

	public Object getProperty(String name) {
		synchronized (properties) {
			return properties.get(name);
		}
	}

	public void setProperty(String name, Object value) {
		synchronized (properties) {
			properties.put(name, value);
		}
	}

	/**
	 * The user name of the login under way or done, or null before the first login attempt.
	 */
	public String getUsername() {
		String name = username;
		return name != null ? name : session.getUsername();
	}

	void setUsername(String username) {
		this.username = username;
	}

	/**
	 * An id of this connection, fixed from its start.
	 */
	public String getSessionId() {
		return sessionId;
	}

	public SocketAddress getLocalSocketAddress() {
		return session.getIoSession().getLocalAddress();
	}

	public SocketAddress getRemoteSocketAddress() {
		return session.getIoSession().getRemoteAddress();
	}

	public String getLocalAddress() {
		return hostAddress(getLocalSocketAddress());
	}

	public int getLocalPort() {
		return port(getLocalSocketAddress());
	}

	public String getRemoteAddress() {
		return hostAddress(getRemoteSocketAddress());
	}

	public int getRemotePort() {
		return port(getRemoteSocketAddress());
	}

	private static String hostAddress(SocketAddress address) {
		if (address instanceof InetSocketAddress) {
			InetSocketAddress inet = (InetSocketAddress) address;
			return inet.getAddress() != null ? inet.getAddress().getHostAddress() : inet.getHostString();
		}
		return String.valueOf(address);
	}

	private static int port(SocketAddress address) {
		return address instanceof InetSocketAddress ? ((InetSocketAddress) address).getPort() : -1;
	}

	/**
	 * Sends the client a disconnect message with the reason and closes the connection.
	 */
	public void disconnect(String reason) {
		try {
			session.disconnect(SshConstants.SSH2_DISCONNECT_BY_APPLICATION, reason);
		} catch (IOException ex) {
			LOGGER.debug("Disconnect of " + sessionId + " failed, closing: " + ex.getMessage());
			session.close(true);
		}
	}

	/**
	 * Sends an event about this connection to the listeners (used by the server's SFTP and SCP
	 * engines and its login handling). Attributes come as name, value pairs; a file system, when
	 * given, goes in as NFS and may add its own attributes.
	 */
	public void fireEvent(FileSystem fileSystem, int id, boolean state, Object... attributes) {
		Event event = new Event(id, state);
		event.addAttribute("CONNECTION", this);
		event.addAttribute("OP_STARTED", Long.valueOf(System.currentTimeMillis()));
		for (int i = 0; i + 1 < attributes.length; i += 2)
			event.addAttribute((String) attributes[i], attributes[i + 1]);
		event.addAttribute("OP_FINISHED", Long.valueOf(System.currentTimeMillis()));
		if (fileSystem != null) {
			event.addAttribute("NFS", fileSystem);
			fileSystem.populateEvent(event);
		}
		DaemonContext.fireEvent(event);
	}
}
