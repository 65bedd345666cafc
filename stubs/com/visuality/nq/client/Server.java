/*
 * Stand-in for the unserved JNQ SMB client library (package com.visuality.nq): the host a share
 * is on.
 */
package com.visuality.nq.client;

public class Server {

	private final String name;

	Server(String name) {
		this.name = name;
	}

	/** The host name the mount was made with. */
	public String getName() {
		return name;
	}
}
