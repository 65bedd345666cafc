package com.evtenia.commons.crypto;

import java.io.Serializable;

/**
 * A master encryption key: its alias and either the key itself or the name of an
 * {@link Initializer} class that supplies it.
 */
public class EncryptionKeyVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String alias;
	private final byte[] key;
	private final String classpath;

	public EncryptionKeyVO(String alias, byte[] key) {
		this.alias = alias;
		// A copy, so later changes to the caller's array do not reach the key.
		this.key = key == null ? null : key.clone();
		this.classpath = null;
	}

	/**
	 * A key supplied by the named {@link Initializer} class.
	 */
	public EncryptionKeyVO(String alias, String classpath) {
		this.alias = alias;
		this.key = null;
		this.classpath = classpath;
	}

	public String getAlias() {
		return alias;
	}

	/**
	 * Returns the key, or null for a key supplied by a class.
	 */
	public byte[] getKeyBytes() {
		// A copy, so the held key cannot be changed through it.
		return key == null ? null : key.clone();
	}

	/**
	 * Package-private: only the encryption classes read the class name.
	 */
	String getClasspath() {
		return classpath;
	}
}
