/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.nio;

import com.maverick.events.Event;
import com.maverick.events.EventListener;
import com.maverick.sshd.SshContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.sshd.common.future.CloseFuture;
import org.apache.sshd.server.SshServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The listening interfaces and threads of a daemon, and the listeners of all servers' events.
 * Each interface gets its own Apache MINA SSHD server, whose I/O threads are the accept and
 * transfer threads together.
 */
public class DaemonContext {
	private static final Logger LOGGER = LoggerFactory.getLogger(DaemonContext.class);
	private static final List<EventListener> LISTENERS = new CopyOnWriteArrayList<>();

	private final List<Object[]> interfaces = new ArrayList<>();
	private final List<SshServer> servers = new ArrayList<>();
	private int permanentTransferThreads = 2;
	private int permanentAcceptThreads = 1;
	private int permanentConnectThreads = 1;
	private int maximumChannelsPerThread = 25;

	DaemonContext() {
	}

	public void setPermanentTransferThreads(int threads) {
		this.permanentTransferThreads = threads;
	}

	public void setPermanentAcceptThreads(int threads) {
		this.permanentAcceptThreads = threads;
	}

	/**
	 * Threads for outgoing connections (forwarding); the server's engine makes those on its I/O
	 * threads.
	 */
	public void setPermanentConnectThreads(int threads) {
		this.permanentConnectThreads = threads;
	}

	/**
	 * The engine spreads channels over its I/O threads without a per-thread limit.
	 */
	public void setMaximumChannelsPerThread(int channels) {
		this.maximumChannelsPerThread = channels;
	}

	public void addListeningInterface(String address, int port, SshContext context) {
		interfaces.add(new Object[] {address, Integer.valueOf(port), context});
	}

	public static void addEventListener(EventListener listener) {
		LISTENERS.add(listener);
	}

	public static void removeEventListener(EventListener listener) {
		LISTENERS.remove(listener);
	}

	/**
	 * Sends an event to every listener; a listener's failure is logged and does not stop the
	 * others.
	 */
	public static void fireEvent(Event event) {
		for (EventListener listener : LISTENERS) {
			try {
				listener.processEvent(event);
			} catch (Throwable t) {
				LOGGER.error("Event listener failed on event " + event.getId(), t);
			}
		}
	}

	synchronized void start() throws IOException {
		if (interfaces.isEmpty())
			throw new IOException("No listening interface is configured");
		int ioThreads = Math.max(1, permanentTransferThreads) + Math.max(1, permanentAcceptThreads);
		try {
			for (Object[] i : interfaces) {
				SshServer server = ((SshContext) i[2]).createServer((String) i[0], ((Integer) i[1]).intValue());
				server.setNioWorkers(ioThreads);
				server.start();
				servers.add(server);
				LOGGER.info("SSH server listening on " + i[0] + ":" + i[1]);
			}
		} catch (IOException | RuntimeException ex) {
			stop(false, 0L);
			throw ex;
		}
	}

	synchronized void stop(boolean graceful, long forceAfterMs) {
		for (SshServer server : servers) {
			try {
				if (graceful) {
					CloseFuture closing = server.close(false);
					if (!closing.await(forceAfterMs))
						server.close(true);
				} else {
					server.stop(true);
				}
			} catch (IOException ex) {
				LOGGER.warn("Stopping the SSH server on " + server.getHost() + ":" + server.getPort() + " failed", ex);
			}
		}
		servers.clear();
	}
}
