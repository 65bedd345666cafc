package com.evtenia.projects.context;

import java.security.KeyStore;

/**
 * A key store or trust store with the password that protects it, and, for the store of one
 * key, that key's name.
 */
public class SSLKeyStoreContext {
	/**
	 * Null when the store was made with the two-argument constructor.
	 */
	private final String name;
	private final KeyStore keyStore;
	private final String password;

	/**
	 * For a store without one single key; the name stays null.
	 */
	public SSLKeyStoreContext(KeyStore keyStore, String password) {
		this(null, keyStore, password);
	}

	public SSLKeyStoreContext(String name, KeyStore keyStore, String password) {
		this.name = name;
		this.keyStore = keyStore;
		this.password = password;
	}

	public String getName() {
		return name;
	}

	public KeyStore getKeyStore() {
		return keyStore;
	}

	public String getPassword() {
		return password;
	}
}
