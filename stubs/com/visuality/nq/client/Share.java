/*
 * Stand-in for the unserved JNQ SMB client library (package com.visuality.nq): the share a Mount
 * is connected to, under the user logged on to its server.
 */
package com.visuality.nq.client;

public class Share {

	private final String name;
	private final User user;

	Share(String name, User user) {
		this.name = name;
		this.user = user;
	}

	/** The share's name, without slashes; null when the mount is at the server's root. */
	public String getName() {
		return name;
	}

	public User getUser() {
		return user;
	}
}
