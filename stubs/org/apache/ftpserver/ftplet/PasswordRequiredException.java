/*
 * Stand-in for an addition to Apache FtpServer's ftplet API that ftpserver-core 1.1.4 lacks: thrown
 * by a user manager when a user name alone (certificate login) cannot log in and a password is
 * needed.
 */
package org.apache.ftpserver.ftplet;

public class PasswordRequiredException extends AuthenticationFailedException {

	private static final long serialVersionUID = 1L;

	public PasswordRequiredException() {
		super();
	}
}
