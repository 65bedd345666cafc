package com.evtenia.commons.crypto;

import java.io.File;

import com.evtenia.commons.ssl.KeyStoreType;

/**
 * Where a key store is and how to open it: its type, file, password and security provider.
 */
public class KeyStoreInfo implements Cloneable {

	/**
	 * All fields start null. The no-argument form is filled in through the setters.
	 */
	private KeyStoreType type = null;
	private File location = null;
	private String password = null;
	private String provider = null;

	public KeyStoreInfo() {
	}

	public KeyStoreInfo(KeyStoreType type, File location, String password) {
		// A null provider means the default provider.
		this(type, location, password, null);
	}

	public KeyStoreInfo(KeyStoreType type, File location, String password, String provider) {
		this.type = type;
		this.location = location;
		this.password = password;
		this.provider = provider;
	}

	public KeyStoreType getType() {
		return type;
	}

	public void setType(KeyStoreType type) {
		this.type = type;
	}

	public File getLocation() {
		return location;
	}

	public void setLocation(File location) {
		this.location = location;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns the security provider's name, or null for the default.
	 */
	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * This is a shallow copy. Both copies share the same File, type and strings.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, since the class implements Cloneable. It is wrapped so that
			// callers need not catch a checked exception.
			throw new IllegalStateException(e);
		}
	}
}
