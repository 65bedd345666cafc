/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.sshd.platform.KeyboardInteractiveProvider;
import com.maverick.sshd.platform.PasswordChangeException;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keyboard-interactive login that asks for the password and checks it with password providers.
 */
public class PasswordKeyboardInteractiveProvider implements KeyboardInteractiveProvider {
	private static final Logger LOGGER = LoggerFactory.getLogger(PasswordKeyboardInteractiveProvider.class);

	private final PasswordAuthenticationProvider[] providers;
	private final Connection connection;

	public PasswordKeyboardInteractiveProvider(PasswordAuthenticationProvider[] providers, Connection connection) {
		this.providers = providers;
		this.connection = connection;
	}

	@Override
	public String[] getPrompts() {
		return new String[] {"Password: "};
	}

	/**
	 * True when one provider accepts the single answer as the password. A password that must be
	 * changed fails here, as this exchange offers no way to change it.
	 */
	@Override
	public boolean verifyResponses(String username, String[] responses) throws IOException {
		if (responses == null || responses.length != 1)
			return false;
		for (PasswordAuthenticationProvider provider : providers) {
			try {
				if (provider.verifyPassword(connection, username, responses[0]))
					return true;
			} catch (PasswordChangeException ex) {
				LOGGER.info("Password of " + username + " must be changed: " + ex.getMessage());
				return false;
			}
		}
		return false;
	}
}
