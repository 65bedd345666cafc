/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.nio;

import java.io.IOException;

/**
 * An SSH server program: a subclass sets the server up in configure, startup then opens its
 * listening interfaces.
 */
public abstract class Daemon {
	private DaemonContext context = null;

	/**
	 * Sets the daemon up: listening interfaces, their SSH contexts and threads.
	 */
	protected abstract void configure(DaemonContext context) throws IOException;

	/**
	 * Configures the daemon and starts a server on each listening interface.
	 */
	public synchronized void startup() throws IOException {
		if (context != null)
			throw new IOException("The daemon is already started");
		DaemonContext newContext = new DaemonContext();
		configure(newContext);
		newContext.start();
		context = newContext;
	}

	/**
	 * Stops the servers and closes their connections: at once, or when graceful after their open
	 * work ends, forcibly after forceAfterMs.
	 */
	public synchronized void shutdownNow(boolean graceful, long forceAfterMs) {
		if (context != null) {
			context.stop(graceful, forceAfterMs);
			context = null;
		}
	}
}
