package com.evtenia.commons.crypto;

import org.apache.commons.codec.digest.Crypt;

/**
 * Unix crypt(3) password hashes: new ones in the SHA-512 form ("$6$salt$hash"); stored ones in
 * any form that crypt knows (MD5 "$1$", SHA-256 "$5$", SHA-512 "$6$").
 */
public class UnixPasswordHash extends PasswordHash {

	UnixPasswordHash() {
	}

	@Override
	public String hash(String password) {
		// crypt picks a random salt.
		return Crypt.crypt(password);
	}

	@Override
	public String hash(String password, String storedHash) {
		// The stored hash serves as the salt: crypt reads the algorithm and salt from its prefix.
		return Crypt.crypt(password, storedHash);
	}

	@Override
	public boolean requiresSalt() {
		return true;
	}
}
