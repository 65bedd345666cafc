package com.evtenia.commons.crypto;

/**
 * Decodes Base64 text (standard alphabet, line breaks allowed).
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * @throws IllegalArgumentException
	 *             if the text is not Base64
	 */
	public static byte[] decode(String text) {
		// Shares one decoder with the rest of the commons code.
		return com.evtenia.commons.Base64.decode(text);
	}
}
