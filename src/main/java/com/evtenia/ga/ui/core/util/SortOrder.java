package com.evtenia.ga.ui.core.util;

/**
 *
 * Used to specify sort order direction in the URL.
 *
 */
public enum SortOrder {

	/** Descending order */
	DESCENDING("desc", "descending"),

	/** Ascending order */
	ASCENDING("asc", "ascending");

	private String shortCode = null;
	private String longCode = null;

	/**
	 * @param scode a short code for the enumeration.
	 * @param lcode a long code for the enumeration.
	 */
	SortOrder(String scode, String lcode) {
		this.shortCode = scode;
		this.longCode = lcode;
	}

	/**
	 * @return the short code for this enum.
	 */
	public String getShortCode() {
		return this.shortCode;
	}

	/**
	 * @return the long code for this enum.
	 */
	public String getLongCode() {
		return this.longCode;
	}

	/**
	 * @param code A short or long code for the sort order enum.
	 * @return The corresponding sort order enum.
	 * @throws IllegalArgumentException if the parameter does not map to any of the enumerations.
	 */
	public static SortOrder parse(String code) {
		SortOrder[] values = SortOrder.values();
		for (SortOrder order : values) {
			// Matching ignores case and accepts either code, so "DESC", "desc" and "Descending"
			// all give DESCENDING. A null code matches nothing and throws.
			if (order.getShortCode().equalsIgnoreCase(code) || order.getLongCode().equalsIgnoreCase(code)) {
				return order;
			}
		}
		throw new IllegalArgumentException("Invalid sort order type: " + code);
	}

}
