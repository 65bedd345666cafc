/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD (and BouncyCastle for PEM private keys).
 */
package com.sshtools.publickey;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads private key files: OpenSSH ("BEGIN OPENSSH PRIVATE KEY") and PEM (PKCS#8, encrypted
 * PKCS#8, and the OpenSSL RSA/DSA/EC forms, encrypted or not).
 */
public final class SshPrivateKeyFileFactory {
	private SshPrivateKeyFileFactory() {
	}

	/**
	 * Recognises the file's format; the key itself is read, and the passphrase checked, by
	 * toKeyPair.
	 */
	public static SshPrivateKeyFile parse(byte[] data) throws IOException {
		if (data == null)
			throw new IOException("No private key data");
		String text = new String(data, StandardCharsets.US_ASCII);
		if (text.contains(SshPrivateKeyFile.OPENSSH_BEGIN))
			return new SshPrivateKeyFile(text, true);
		int begin = text.indexOf("-----BEGIN ");
		if (begin >= 0 && text.indexOf("PRIVATE KEY-----", begin) > 0)
			return new SshPrivateKeyFile(text, false);
		throw new IOException("Unsupported private key format");
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static SshPrivateKeyFile parse(InputStream in) throws IOException {
		return parse(SshPublicKeyFileFactory.readFully(in));
	}
}
