package com.evtenia.commons.util;

import java.io.Serializable;

/**
 * A dotted version number such as 6.8.2. Missing parts count as 0 and versions compare part by
 * part numerically, so 6.10 is newer than 6.9.
 */
public class Version implements Comparable<Version>, Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;
	private final int[] parts;

	/**
	 * @throws IllegalArgumentException
	 *             if the value is empty or a part is not a number
	 */
	public Version(String value) {
		if (value == null || value.trim().length() == 0) {
			throw new IllegalArgumentException("Invalid version: " + value);
		}
		this.value = value.trim();
		// split drops trailing empty tokens, so "6.8." parses as 6.8, while "6..8" fails on its
		// empty part.
		String[] tokens = this.value.split("\\.");
		this.parts = new int[tokens.length];
		for (int i = 0; i < tokens.length; i++) {
			try {
				parts[i] = Integer.parseInt(tokens[i].trim());
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Invalid version: " + value, e);
			}
		}
	}

	public int getMajorVersion() {
		return getPart(0);
	}

	public int getMinorVersion() {
		return getPart(1);
	}

	public int getPatchVersion() {
		return getPart(2);
	}

	/**
	 * Returns the version with at least major, minor and patch parts, such as 6.8.0 for 6.8.
	 */
	public String getFullVersion() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < Math.max(3, parts.length); i++) {
			if (i > 0) {
				sb.append('.');
			}
			sb.append(getPart(i));
		}
		return sb.toString();
	}

	/**
	 * Returns the version with the dots left out, such as 682 for 6.8.2.
	 */
	public String getValueNoDots() {
		// Works on the text as given, so 6.8 becomes 68, not 680; missing parts are not filled in.
		return value.replace(".", "");
	}

	private int getPart(int index) {
		return index < parts.length ? parts[index] : 0;
	}

	@Override
	public int compareTo(Version other) {
		// Compares up to the longer version, with 0 for missing parts, so 6.8 equals 6.8.0 and
		// 6.8.1 is newer.
		int length = Math.max(parts.length, other.parts.length);
		for (int i = 0; i < length; i++) {
			int diff = Integer.compare(getPart(i), other.getPart(i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Version && compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		int length = parts.length;
		// Trailing zeros are dropped so that 6.8 and 6.8.0, which compare equal, also hash the
		// same.
		while (length > 0 && parts[length - 1] == 0) {
			length--;
		}
		int hash = 1;
		for (int i = 0; i < length; i++) {
			hash = 31 * hash + parts[i];
		}
		return hash;
	}

	@Override
	public String toString() {
		return value;
	}
}
