/*
 * Stand-in for the unserved JNQ SMB client library (package com.visuality.nq): the user session a
 * share is opened under, on its server.
 */
package com.visuality.nq.client;

public class User {

	private final Server server;

	User(Server server) {
		this.server = server;
	}

	public Server getServer() {
		return server;
	}
}
