/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD (and BouncyCastle for PEM private keys).
 */
package com.sshtools.publickey;

import com.maverick.ssh.components.SshPublicKey;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads and writes public key files. Format 0 is OpenSSH, 1 is SECSH (RFC 4716).
 */
public final class SshPublicKeyFileFactory {
	private SshPublicKeyFileFactory() {
	}

	public static SshPublicKeyFile parse(byte[] data) throws IOException {
		String text = new String(data, StandardCharsets.UTF_8);
		if (text.contains(SECSHPublicKeyFile.BEGIN))
			return SECSHPublicKeyFile.parse(text);
		return OpenSSHPublicKeyFile.parse(text);
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static SshPublicKeyFile parse(InputStream in) throws IOException {
		return parse(readFully(in));
	}

	public static SshPublicKeyFile create(SshPublicKey key, String comment, int format) throws IOException {
		if (key == null || key.getJCEPublicKey() == null)
			throw new IOException("No public key to write");
		switch (format) {
			case 0:
				return new OpenSSHPublicKeyFile(key.getJCEPublicKey(), comment);
			case 1:
				return new SECSHPublicKeyFile(key.getJCEPublicKey(), comment);
			default:
				throw new IOException("Unsupported public key file format " + format);
		}
	}

	static byte[] readFully(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}
}
