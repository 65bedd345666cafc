/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.events;

/**
 * Receives the server's events (connections, logins, file operations).
 */
public interface EventListener {
	void processEvent(Event evt);
}
