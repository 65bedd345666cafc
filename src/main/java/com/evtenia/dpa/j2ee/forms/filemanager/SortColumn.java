/*
 * Sort columns keyed by short codes. parse matches codes exactly and case-sensitively, and throws
 * IllegalArgumentException for unknown or null input.
 */
package com.evtenia.dpa.j2ee.forms.filemanager;

public enum SortColumn {

	NAME("name"), SIZE("size"), MOD_DATE("date");

	private String code = null;

	private SortColumn(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static SortColumn parse(String value) {
		for (SortColumn c : SortColumn.values()) {
			if (c.getCode().equals(value)) {
				return c;
			}
		}
		throw new IllegalArgumentException("Invalid SortColumn code: " + value);
	}

}
