package com.evtenia.commons.checksum;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.evtenia.commons.Hex;

/**
 * SHA-256 checksums.
 */
public class SHA256ChecksumCalculator implements ChecksumCalculator {

	@Override
	public String getChecksum(InputStream in) throws IOException {
		MessageDigest digest;
		try {
			// Every Java platform must provide SHA-256, so this failure points to a broken
			// runtime.
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		byte[] buffer = new byte[32768];
		int n;
		// Reads to the end but leaves the stream open; the caller closes it.
		while ((n = in.read(buffer)) != -1) {
			digest.update(buffer, 0, n);
		}
		return Hex.encode(digest.digest());
	}
}
