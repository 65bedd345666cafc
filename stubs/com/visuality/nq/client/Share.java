/*
 * Stand-in for the unserved JNQ SMB client library (package com.visuality.nq): the share a Mount
 * is connected to, under the user logged on to its server.
 */
package com.visuality.nq.client;

public class Share {

	private final User user;

	Share(User user) {
		this.user = user;
	}

	public User getUser() {
		return user;
	}
}
