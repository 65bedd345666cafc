package com.evtenia.commons;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text of bytes (standard alphabet, with padding). Decoding also accepts text that is
 * split into lines.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the text is not Base64
	 */
	public static byte[] decode(String text) {
		// The MIME decoder skips line breaks and other characters outside the alphabet; a null
		// text throws NullPointerException.
		return java.util.Base64.getMimeDecoder().decode(text.getBytes(StandardCharsets.US_ASCII));
	}
}
