package com.evtenia.commons;

/**
 * Sort direction. The code is the SQL keyword.
 */
public enum SortOrder {

	ASCENDING("asc"), DESCENDING("desc");

	private final String code;

	private SortOrder(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Parses "asc" or "desc", in any case, or the constant names.
	 *
	 * @throws IllegalArgumentException
	 *             for any other value
	 */
	public static SortOrder parse(String value) {
		for (SortOrder order : values()) {
			// Accepts "asc", "DESC", "Ascending" and the like; null never matches and so throws.
			if (order.code.equalsIgnoreCase(value) || order.name().equalsIgnoreCase(value)) {
				return order;
			}
		}
		throw new IllegalArgumentException("Invalid sort order: " + value);
	}
}
