/*
 * Disk quota choice with one-letter codes; parse matches case-insensitively, so "n" gives NO, and
 * throws IllegalArgumentException for null or unknown codes.
 */
package com.evtenia.ga.data.db;

public enum DiskQuotaOption {
	YES("Y"), NO("N"), NOT_SPECIFIED("B");
	
	private String code = null;
	
	DiskQuotaOption(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public static DiskQuotaOption parse(String code) {
		for (DiskQuotaOption unit : DiskQuotaOption.values()) {
			if (unit.getCode().equalsIgnoreCase(code)) {
				return unit;
			}
		}
		
		throw new IllegalArgumentException("Invalid disk quota option code: " + code);
	}
}
