/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.sshd.platform.PasswordChangeException;

import java.io.IOException;

/**
 * Checks passwords for the password and keyboard-interactive logins.
 */
public abstract class PasswordAuthenticationProvider {
	/**
	 * @throws PasswordChangeException when the password is right but must be changed first
	 */
	public abstract boolean verifyPassword(Connection connection, String username, String password)
			throws PasswordChangeException, IOException;

	/**
	 * Called when the client asks to change the password during login.
	 */
	public abstract boolean changePassword(Connection connection, String username, String oldPassword, String newPassword)
			throws PasswordChangeException, IOException;
}
