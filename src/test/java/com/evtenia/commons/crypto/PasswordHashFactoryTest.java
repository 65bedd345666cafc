package com.evtenia.commons.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordHashFactoryTest {

	@Test
	void saltedHashesCheckOnlyTheRightPassword() {
		for (PasswordHashAlgorithm algorithm : new PasswordHashAlgorithm[] { PasswordHashAlgorithm.PBKDF2,
				PasswordHashAlgorithm.UNIX }) {
			PasswordHash hash = PasswordHashFactory.getPasswordHash(algorithm, "no such provider");
			assertTrue(hash.requiresSalt());
			String stored = hash.hash("s3cret!");
			// Every hash gets a new salt, so two hashes of the same password differ.
			assertNotEquals(stored, hash.hash("s3cret!"), "a new salt for each hash");
			// Passing the stored hash reuses its salt, so only the same password gives the stored
			// value back, and case matters.
			assertEquals(stored, hash.hash("s3cret!", stored), algorithm.name());
			assertNotEquals(stored, hash.hash("S3cret!", stored), algorithm.name());
		}
	}

	@Test
	void storedAlgorithmCodesAndNamesParseBack() {
		for (PasswordHashAlgorithm algorithm : PasswordHashAlgorithm.values()) {
			assertEquals(algorithm, PasswordHashAlgorithm.parse(algorithm.getCode()));
			assertEquals(algorithm, PasswordHashAlgorithm.parse(algorithm.name().toLowerCase()));
		}
		// NOT_SPECIFIED keeps the password as it is.
		assertEquals("plain", PasswordHashFactory.getPasswordHash(PasswordHashAlgorithm.NOT_SPECIFIED, null).hash("plain"));
	}
}
