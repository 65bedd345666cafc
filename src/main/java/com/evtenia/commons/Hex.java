package com.evtenia.commons;

/**
 * Hexadecimal text of bytes, two lower case digits a byte.
 */
public final class Hex {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private Hex() {
	}

	public static String encode(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// Masked after the shift because the byte is sign-extended: -1 gives "ff", never a
			// negative index.
			chars[i * 2] = DIGITS[(data[i] >> 4) & 0xF];
			chars[i * 2 + 1] = DIGITS[data[i] & 0xF];
		}
		return new String(chars);
	}
}
