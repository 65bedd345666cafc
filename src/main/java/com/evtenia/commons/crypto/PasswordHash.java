package com.evtenia.commons.crypto;

/**
 * Hashes passwords for storage. A salted scheme keeps its salt in the hash text, so checking a
 * password means hashing it again with the stored hash as {@link #hash(String, String)}'s second
 * argument and comparing the results.
 */
public abstract class PasswordHash {

	/**
	 * Hashes the password; a salted scheme picks a new salt.
	 */
	public abstract String hash(String password);

	/**
	 * Hashes the password with the salt and settings of a stored hash.
	 */
	public abstract String hash(String password, String storedHash);

	/**
	 * Returns true if the scheme is salted, so that checking needs the stored hash.
	 */
	public abstract boolean requiresSalt();
}
