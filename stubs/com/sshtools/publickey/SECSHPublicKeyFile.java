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
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.sshd.common.util.buffer.ByteArrayBuffer;

/**
 * A SECSH public key file (RFC 4716): header lines such as Comment and Subject, then the base64 key
 * between the BEGIN and END markers.
 */
public class SECSHPublicKeyFile implements SshPublicKeyFile {
	static final String BEGIN = "---- BEGIN SSH2 PUBLIC KEY ----";
	private static final String END = "---- END SSH2 PUBLIC KEY ----";
	private static final int MAX_LINE = 72;

	private final PublicKey key;
	private final Map<String, String> headers = new LinkedHashMap<>();

	/**
	 * A non-empty comment becomes the quoted Comment header.
	 */
	SECSHPublicKeyFile(PublicKey key, String comment) {
		this.key = key;
		if (comment != null && !comment.isEmpty()) {
			boolean quoted = comment.length() >= 2 && comment.startsWith("\"") && comment.endsWith("\"");
			setHeaderValue("Comment", quoted ? comment : "\"" + comment + "\"");
		}
	}

	static SECSHPublicKeyFile parse(String text) throws IOException {
		String[] lines = text.split("\\r?\\n");
		int i = 0;
		while (i < lines.length && !lines[i].trim().equals(BEGIN))
			i++;
		if (i == lines.length)
			throw new IOException("Not a SECSH public key: no " + BEGIN + " line");
		i++;
		Map<String, String> headers = new LinkedHashMap<>();
		StringBuilder body = new StringBuilder();
		boolean ended = false;
		for (; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.equals(END)) {
				ended = true;
				break;
			}
			// A header line holds a colon, which base64 never does; a trailing backslash
			// continues it on the next line.
			if (body.length() == 0 && line.contains(":")) {
				StringBuilder header = new StringBuilder(line);
				while (header.length() > 0 && header.charAt(header.length() - 1) == '\\' && i + 1 < lines.length) {
					header.setLength(header.length() - 1);
					header.append(lines[++i].trim());
				}
				int colon = header.indexOf(":");
				headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
			} else {
				body.append(line);
			}
		}
		if (!ended)
			throw new IOException("Not a SECSH public key: no " + END + " line");
		try {
			SECSHPublicKeyFile file = new SECSHPublicKeyFile(
					new ByteArrayBuffer(Base64.getDecoder().decode(body.toString())).getRawPublicKey(), null);
			file.headers.putAll(headers);
			return file;
		} catch (RuntimeException ex) {
			throw new IOException("Not a SECSH public key: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Sets a header; names compare without regard to case, so this replaces an existing one.
	 */
	public void setHeaderValue(String name, String value) {
		String existing = findHeader(name);
		if (existing != null)
			headers.remove(existing);
		headers.put(name, value);
	}

	private String findHeader(String name) {
		for (String h : headers.keySet())
			if (h.equalsIgnoreCase(name))
				return h;
		return null;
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
		String h = findHeader("Comment");
		return h == null ? null : headers.get(h);
	}

	@Override
	public byte[] getFormattedKey() throws IOException {
		StringBuilder sb = new StringBuilder(BEGIN).append('\n');
		for (Map.Entry<String, String> e : headers.entrySet()) {
			for (String line : fold(e.getKey() + ": " + e.getValue()))
				sb.append(line).append('\n');
		}
		ByteArrayBuffer buffer = new ByteArrayBuffer();
		buffer.putRawPublicKey(key);
		String encoded = Base64.getEncoder().encodeToString(buffer.getCompactData());
		for (int i = 0; i < encoded.length(); i += 70)
			sb.append(encoded, i, Math.min(encoded.length(), i + 70)).append('\n');
		sb.append(END).append('\n');
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Splits a header into lines of at most 72 characters, each but the last ending in a backslash.
	 */
	private static List<String> fold(String header) {
		List<String> lines = new ArrayList<>();
		while (header.length() > MAX_LINE) {
			lines.add(header.substring(0, MAX_LINE - 1) + "\\");
			header = header.substring(MAX_LINE - 1);
		}
		lines.add(header);
		return lines;
	}
}
