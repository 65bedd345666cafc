package com.evtenia.ga.core.datamapper;

/**
 * This enumeration represents "location" types when processing data mapping
 * operations. Below is a list of the enumerations.
 *
 * BEFORE - the element is in the before location AFTER - the element is in the
 * after location
 *
 */
public enum DataMapperLocation {
	/**
	 * Each constant has a lower-case string form that parse accepts.
	 */
	BEFORE("before"), AFTER("after");

	private String value = null;

	/**
	 *
	 * The enumeration constructor sets the string value
	 *
	 * @param value
	 *            the {@link String} to set
	 */
	private DataMapperLocation(final String value) {
		this.value = value;
	}

	/**
	 *
	 * @return the {@link String} value
	 */
	public String getValue() {
		return value;
	}

	/**
	 *
	 * Parse a string based on enumeration value
	 *
	 * @param value
	 *            the string to be parsed
	 * @return the matching location
	 */
	public static DataMapperLocation parse(final String value) {
		// Matching is exact and case-sensitive: "Before" does not match.
		for (final DataMapperLocation location : values()) {
			if (location.getValue().equals(value)) {
				return location;
			}
		}
		// Unknown or null input throws instead of returning a default location.
		throw new IllegalArgumentException("Invalid Location Value: " + value);
	}
}
