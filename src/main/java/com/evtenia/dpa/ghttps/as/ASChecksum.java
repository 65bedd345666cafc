package com.evtenia.dpa.ghttps.as;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * Checksums of the AS message records (files, headers, receipts and message parts), in the same
 * form as the audit log records: the layout version, a colon and the Base64 SHA-512 hash of a
 * salt and the record's fields.
 */
final class ASChecksum
{
	/**
	 * Prefixed to every checksum. Changing the layout of the hashed text without changing this
	 * makes stored checksums stop matching.
	 */
	static final int CURRENT_VERSION = 1;

	/**
	 * Part of every hash. Changing it makes every stored checksum invalid.
	 */
	private static final String SALT = "6}@:d?(Y}3&R`=~E";

	private ASChecksum()
	{
	}

	/**
	 * The checksum of the given field text; empty when the JVM has no SHA-512.
	 */
	static String generate(String fields)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.update((SALT + fields).getBytes(StandardCharsets.UTF_8));
			return CURRENT_VERSION + ":" + Base64.getEncoder().encodeToString(digest.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			// Never throws; callers get an empty checksum instead.
			return "";
		}
	}

	/**
	 * Whether the stored checksum matches the one generated now.
	 */
	static boolean isValid(String stored, String generated)
	{
		// A record with no stored checksum is never valid.
		return stored != null && stored.equals(generated);
	}
}
