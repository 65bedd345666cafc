/*
 * Maps each sortable file column to the short code used in sort settings, and parse turns a code
 * back into its constant.
 */
package com.evtenia.ga.ui.admin.webusers;

public enum SortColumn {

	NAME("name"),
	SIZE("size"),
	MOD_DATE("date");
	
	private String code = null;
	
	private SortColumn(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
	/**
	 * Matches the code exactly and case-sensitively. An unknown or null code throws
	 * IllegalArgumentException.
	 */
	public static SortColumn parse(String aCode) {
		SortColumn[] sortColumns = SortColumn.values();
		for (SortColumn sortColumn : sortColumns) {
			if (sortColumn.getCode().equals(aCode)) {
				return sortColumn;
			}
		}
		throw new IllegalArgumentException("Invalid SortColumn code: " + aCode);
	}
}
