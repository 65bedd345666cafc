package com.evtenia.gofast.common;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * The lines of the GoFast control connection: tokens separated by spaces, each URL-encoded in
 * UTF-8. A request starts with its command; a reply starts with its status code (0 for success,
 * a GoFastException code otherwise).
 */
public class ControlMessage {

	private ControlMessage() {
	}

	public static String format(Object... tokens) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Object token : tokens) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(URLEncoder.encode(String.valueOf(token), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	public static String[] parse(String line) {
		String trimmed = line.trim();
		if (trimmed.isEmpty()) {
			return new String[0];
		}
		String[] tokens = trimmed.split(" ");
		try {
			for (int i = 0; i < tokens.length; i++) {
				tokens[i] = URLDecoder.decode(tokens[i], "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return tokens;
	}
}
