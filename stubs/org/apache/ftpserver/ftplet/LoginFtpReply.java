/*
 * Stand-in for an addition to Apache FtpServer's ftplet API that ftpserver-core 1.1.4 lacks: the
 * reply to a login command, carrying the user name tried and the failure, if any.
 */
package org.apache.ftpserver.ftplet;

public class LoginFtpReply extends DefaultFtpReply {

	private final String userName;
	private final Throwable exception;

	public LoginFtpReply(int code, String message, String userName, Throwable exception) {
		super(code, message);
		this.userName = userName;
		this.exception = exception;
	}

	public String getUserName() {
		return userName;
	}

	/** Why the login failed; null after a success. */
	public Throwable getException() {
		return exception;
	}
}
