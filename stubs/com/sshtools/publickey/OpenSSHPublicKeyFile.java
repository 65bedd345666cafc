/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD (and BouncyCastle for PEM private keys).
 */
package com.sshtools.publickey;

import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshPublicKey;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.util.Base64;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

/**
 * An OpenSSH public key file: one line "type base64-key [comment]".
 */
public class OpenSSHPublicKeyFile implements SshPublicKeyFile {
	private final PublicKey key;
	private final String comment;

	OpenSSHPublicKeyFile(PublicKey key, String comment) {
		this.key = key;
		this.comment = comment;
	}

	/**
	 * Reads the first line that is neither empty nor a # comment.
	 */
	static OpenSSHPublicKeyFile parse(String text) throws IOException {
		for (String line : text.split("\\r?\\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\s+", 3);
			if (parts.length < 2)
				throw new IOException("Not an OpenSSH public key");
			try {
				PublicKey key = new ByteArrayBuffer(Base64.getDecoder().decode(parts[1])).getRawPublicKey();
				if (!parts[0].equals(KeyUtils.getKeyType(key)))
					throw new IOException("The key is not of the named type " + parts[0]);
				return new OpenSSHPublicKeyFile(key, parts.length > 2 ? parts[2].trim() : null);
			} catch (RuntimeException ex) {
				throw new IOException("Not an OpenSSH public key: " + ex.getMessage(), ex);
			}
		}
		throw new IOException("Not an OpenSSH public key");
	}

	@Override
	public SshPublicKey toPublicKey() throws IOException {
		try {
			return SshPublicKey.wrap(key);
		} catch (SshException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public byte[] getFormattedKey() throws IOException {
		StringBuilder sb = new StringBuilder();
		PublicKeyEntry.appendPublicKeyEntry(sb, key);
		if (comment != null && !comment.isEmpty())
			sb.append(' ').append(comment);
		sb.append('\n');
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}
}
