/*
 * Stand-in for an addition to Apache FtpServer that ftpserver-core 1.1.4 lacks: an authentication
 * by user name alone, for a login proven by the client certificate of the session.
 */
package org.apache.ftpserver.usermanager;

import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.usermanager.impl.UserMetadata;

public class UsernameAuthentication implements Authentication {

	private final String username;
	private final UserMetadata userMetadata;

	public UsernameAuthentication(String username, UserMetadata userMetadata) {
		this.username = username;
		this.userMetadata = userMetadata;
	}

	public String getUsername() {
		return username;
	}

	public UserMetadata getUserMetadata() {
		return userMetadata;
	}
}
