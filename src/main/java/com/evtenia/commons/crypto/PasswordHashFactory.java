package com.evtenia.commons.crypto;

/**
 * Gives the {@link PasswordHash} of an algorithm.
 */
public final class PasswordHashFactory {

	/** Passwords stored as they are. */
	private static final PasswordHash PLAIN = new PasswordHash() {
		@Override
		public String hash(String password) {
			// There is no hashing, so a check is plain equality with the stored text.
			return password;
		}

		@Override
		public String hash(String password, String storedHash) {
			return password;
		}

		@Override
		public boolean requiresSalt() {
			return false;
		}
	};

	private PasswordHashFactory() {
	}

	/**
	 * @param providerName
	 *            the security provider to use if it is installed
	 */
	public static PasswordHash getPasswordHash(PasswordHashAlgorithm algorithm, String providerName) {
		// A null algorithm throws NullPointerException here. NOT_SPECIFIED falls to the default
		// and gives PLAIN.
		switch (algorithm) {
		case UNIX:
			// A new instance on each call. Only PBKDF2 takes the provider.
			return new UnixPasswordHash();
		case PBKDF2:
			return new PBKDF2PasswordHash(providerName);
		default:
			return PLAIN;
		}
	}
}
