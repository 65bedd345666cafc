/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.sshd;

import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;
import com.maverick.sshd.auth.DefaultAuthenticationMechanismFactory;
import com.maverick.sshd.platform.KeyboardInteractiveProvider;
import com.maverick.sshd.platform.PasswordChangeException;

import java.io.IOException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;

import org.apache.sshd.common.AttributeRepository.AttributeKey;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.AbstractUserAuthFactory;
import org.apache.sshd.server.auth.UserAuth;
import org.apache.sshd.server.auth.UserAuthFactory;
import org.apache.sshd.server.auth.keyboard.InteractiveChallenge;
import org.apache.sshd.server.auth.keyboard.KeyboardInteractiveAuthenticator;
import org.apache.sshd.server.auth.keyboard.UserAuthKeyboardInteractive;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.auth.password.PasswordChangeRequiredException;
import org.apache.sshd.server.auth.password.UserAuthPassword;
import org.apache.sshd.server.auth.pubkey.PublickeyAuthenticator;
import org.apache.sshd.server.auth.pubkey.UserAuthPublicKey;
import org.apache.sshd.server.session.ServerSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logins of the server: Apache MINA SSHD runs the publickey, password and keyboard-interactive
 * methods and calls back into the providers added to the context's authentication mechanism
 * factory. Each attempt first asks the factory which methods the connection requires (null or empty:
 * no method in particular, any one will do; otherwise all listed must pass, keyboard-interactive
 * standing for password). A method that passes while others are still required answers the client
 * with a failure, so that it goes on to the next method.
 */
final class Authentication {
	private static final Logger LOGGER = LoggerFactory.getLogger(Authentication.class);

	static final String PUBLICKEY = "publickey";
	static final String PASSWORD = "password";
	static final String KEYBOARD_INTERACTIVE = "keyboard-interactive";

	/** Event id of a failed login attempt. */
	static final int EVENT_AUTH_FAILED = -16777199;

	private static final AttributeKey<State> STATE = new AttributeKey<>();

	/**
	 * The login progress of one connection.
	 */
	private static final class State {
		String username = null;
		final Set<String> passed = new HashSet<>();
		int publicKeyFailures = 0;
		KeyboardInteractiveProvider keyboardInteractive = null;
	}

	private Authentication() {
	}

	/**
	 * Sets the server's methods up from the providers of the context's factory.
	 */
	static void configure(SshServer server, SshContext context) {
		DefaultAuthenticationMechanismFactory factory = context.getAuthenticationMechanismFactory();
		List<UserAuthFactory> methods = new ArrayList<>();
		if (providers(factory, PublicKeyAuthenticationProvider.class).size() > 0) {
			server.setPublickeyAuthenticator(publicKeyAuthenticator(factory));
			methods.add(new AbstractUserAuthFactory(PUBLICKEY) {
				@Override
				public UserAuth createUserAuth(ServerSession session) {
					return new UserAuthPublicKey() {
						@Override
						public Boolean doAuth(Buffer buffer, boolean init) throws Exception {
							return attempt(getServerSession(), getUsername(), PUBLICKEY, () -> super.doAuth(buffer, init));
						}
					};
				}
			});
		}
		if (providers(factory, PasswordAuthenticationProvider.class).size() > 0) {
			server.setPasswordAuthenticator(passwordAuthenticator(factory));
			methods.add(new AbstractUserAuthFactory(PASSWORD) {
				@Override
				public UserAuth createUserAuth(ServerSession session) {
					return new UserAuthPassword() {
						@Override
						public Boolean doAuth(Buffer buffer, boolean init) throws Exception {
							return attempt(getServerSession(), getUsername(), PASSWORD, () -> super.doAuth(buffer, init));
						}
					};
				}
			});
		}
		if (providers(factory, KeyboardInteractiveAuthenticationProvider.class).size() > 0) {
			server.setKeyboardInteractiveAuthenticator(keyboardInteractiveAuthenticator(factory));
			methods.add(new AbstractUserAuthFactory(KEYBOARD_INTERACTIVE) {
				@Override
				public UserAuth createUserAuth(ServerSession session) {
					return new UserAuthKeyboardInteractive() {
						@Override
						protected Boolean doAuth(Buffer buffer, boolean init) throws Exception {
							return attempt(getServerSession(), getUsername(), KEYBOARD_INTERACTIVE,
									() -> super.doAuth(buffer, init));
						}
					};
				}
			});
		}
		server.setUserAuthFactories(methods);
	}

	private static <T> List<T> providers(DefaultAuthenticationMechanismFactory factory, Class<T> type) {
		List<T> list = new ArrayList<>();
		for (Object provider : factory.getProviders())
			if (type.isInstance(provider))
				list.add(type.cast(provider));
		return list;
	}

	private static State state(ServerSession session) {
		return session.computeAttributeIfAbsent(STATE, k -> new State());
	}

	/**
	 * Runs one login attempt of a method: TRUE completes the login, FALSE fails the attempt, null
	 * means the exchange goes on.
	 */
	private static Boolean attempt(ServerSession session, String username, String method, Callable<Boolean> auth)
			throws Exception {
		Connection connection = Connection.of(session);
		SshContext context = connection.getContext();
		State state = state(session);
		if (!Objects.equals(username, state.username)) {
			state.username = username;
			state.passed.clear();
			state.publicKeyFailures = 0;
		}
		connection.setUsername(username);

		String[] required = context.getAuthenticationMechanismFactory().getRequiredMechanisms(connection);
		if (required == null)
			required = new String[0];
		if (required.length > 0 && satisfies(required, method) == null) {
			connection.fireEvent(null, EVENT_AUTH_FAILED, false, "THROWABLE",
					new IOException("The " + method + " login method is not permitted for user " + username));
			return Boolean.FALSE;
		}
		if (PUBLICKEY.equals(method) && state.publicKeyFailures >= context.getMaximumPublicKeyVerificationAttempts())
			return Boolean.FALSE;

		Boolean result = auth.call();
		if (result == null)
			return null;
		if (!result.booleanValue()) {
			if (PUBLICKEY.equals(method)) {
				state.publicKeyFailures++;
				if (!context.isPublicKeyVerificationIsFailedAuth())
					return Boolean.FALSE;
			}
			connection.fireEvent(null, EVENT_AUTH_FAILED, false);
			return Boolean.FALSE;
		}

		state.passed.add(required.length > 0 ? satisfies(required, method) : method);
		boolean complete = state.passed.containsAll(Arrays.asList(required))
				&& state.passed.size() >= Math.max(1, context.getRequiredAuthenticationMethods());
		if (!complete && LOGGER.isDebugEnabled())
			LOGGER.debug(username + " passed " + method + ", still required: " + Arrays.toString(required));
		return Boolean.valueOf(complete);
	}

	/**
	 * The required method that a method satisfies, or null: itself, or password for
	 * keyboard-interactive (which asks for the password).
	 */
	private static String satisfies(String[] required, String method) {
		List<String> list = Arrays.asList(required);
		if (list.contains(method))
			return method;
		if (KEYBOARD_INTERACTIVE.equals(method) && list.contains(PASSWORD))
			return PASSWORD;
		return null;
	}

	private static PublickeyAuthenticator publicKeyAuthenticator(DefaultAuthenticationMechanismFactory factory) {
		return (String username, PublicKey key, ServerSession session) -> {
			Connection connection = Connection.of(session);
			SshPublicKey sshKey;
			try {
				sshKey = SshPublicKey.wrap(key);
			} catch (SshException ex) {
				LOGGER.debug("Public key of " + username + " refused: " + ex.getMessage());
				return false;
			}
			for (PublicKeyAuthenticationProvider provider : providers(factory, PublicKeyAuthenticationProvider.class)) {
				try {
					if (provider.verifyPublicKey(connection, username, sshKey))
						return true;
				} catch (IOException ex) {
					LOGGER.error("Public key check of " + username + " failed", ex);
				}
			}
			return false;
		};
	}

	private static PasswordAuthenticator passwordAuthenticator(DefaultAuthenticationMechanismFactory factory) {
		return new PasswordAuthenticator() {
			@Override
			public boolean authenticate(String username, String password, ServerSession session) {
				Connection connection = Connection.of(session);
				for (PasswordAuthenticationProvider provider : providers(factory, PasswordAuthenticationProvider.class)) {
					try {
						if (provider.verifyPassword(connection, username, password))
							return true;
					} catch (PasswordChangeException ex) {
						throw new PasswordChangeRequiredException(ex.getMessage(), ex.getMessage(), "");
					} catch (IOException ex) {
						LOGGER.error("Password check of " + username + " failed", ex);
					}
				}
				return false;
			}

			@Override
			public boolean handleClientPasswordChangeRequest(ServerSession session, String username, String oldPassword,
					String newPassword) {
				Connection connection = Connection.of(session);
				for (PasswordAuthenticationProvider provider : providers(factory, PasswordAuthenticationProvider.class)) {
					try {
						if (provider.changePassword(connection, username, oldPassword, newPassword))
							return true;
					} catch (PasswordChangeException | IOException ex) {
						LOGGER.info("Password change of " + username + " refused: " + ex.getMessage());
					}
				}
				return false;
			}
		};
	}

	private static KeyboardInteractiveAuthenticator keyboardInteractiveAuthenticator(
			DefaultAuthenticationMechanismFactory factory) {
		return new KeyboardInteractiveAuthenticator() {
			@Override
			public InteractiveChallenge generateChallenge(ServerSession session, String username, String lang,
					String subMethods) {
				List<KeyboardInteractiveAuthenticationProvider> providers = providers(factory,
						KeyboardInteractiveAuthenticationProvider.class);
				KeyboardInteractiveProvider provider = providers.get(0).createInstance(Connection.of(session));
				state(session).keyboardInteractive = provider;
				InteractiveChallenge challenge = new InteractiveChallenge();
				challenge.setInteractionName("");
				challenge.setInteractionInstruction("");
				challenge.setLanguageTag("");
				for (String prompt : provider.getPrompts())
					challenge.addPrompt(prompt, false);
				return challenge;
			}

			@Override
			public boolean authenticate(ServerSession session, String username, List<String> responses) throws Exception {
				KeyboardInteractiveProvider provider = state(session).keyboardInteractive;
				return provider != null && provider.verifyResponses(username, responses.toArray(new String[0]));
			}
		};
	}
}
