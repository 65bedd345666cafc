package com.evtenia.commons;

/**
 * How a name pattern is written: with wildcards or as a regular expression. The code is the
 * stored form.
 */
public enum PatternType {

	/**
	 * The codes are what gets stored and are read back by parseByCode, so changing one stops
	 * stored values from parsing.
	 */
	WILDCARD("W"), REGEX("R");

	private final String code;

	private PatternType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * @throws IllegalArgumentException
	 *             for an unknown code
	 */
	public static PatternType parseByCode(String code) {
		for (PatternType type : values()) {
			if (type.code.equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Invalid pattern type: " + code);
	}
}
