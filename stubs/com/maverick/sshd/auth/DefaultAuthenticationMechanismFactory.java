/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd.auth;

import com.maverick.sshd.Connection;
import com.maverick.sshd.KeyboardInteractiveAuthenticationProvider;
import com.maverick.sshd.PasswordAuthenticationProvider;
import com.maverick.sshd.PublicKeyAuthenticationProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The login providers of a server and the login methods a connection must pass.
 */
public class DefaultAuthenticationMechanismFactory {
	private final List<Object> providers = new CopyOnWriteArrayList<>();

	/**
	 * Adds a PublicKeyAuthenticationProvider, PasswordAuthenticationProvider or
	 * KeyboardInteractiveAuthenticationProvider; the server offers the methods it has providers
	 * for.
	 */
	public void addProvider(Object provider) {
		if (!(provider instanceof PublicKeyAuthenticationProvider) && !(provider instanceof PasswordAuthenticationProvider)
				&& !(provider instanceof KeyboardInteractiveAuthenticationProvider))
			throw new IllegalArgumentException("Not an authentication provider: " + provider);
		providers.add(provider);
	}

	/**
	 * The providers in the order they were added.
	 */
	public List<Object> getProviders() {
		return new ArrayList<>(providers);
	}

	/**
	 * The login methods ("publickey", "password", "keyboard-interactive") that must all pass for
	 * the connection's user; null or empty when none in particular is required and any one will do.
	 * This base demands none in particular.
	 */
	public String[] getRequiredMechanisms(Connection connection) {
		return new String[0];
	}
}
