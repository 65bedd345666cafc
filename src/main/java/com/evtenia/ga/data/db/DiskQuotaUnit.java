/*
 * Disk quota size units with one-letter codes. parse looks up by code and parseName by constant
 * name, both case-insensitive, so "g" and "gb" both give GB; either throws
 * IllegalArgumentException when nothing matches, including null.
 */
package com.evtenia.ga.data.db;

public enum DiskQuotaUnit {
	TB("T"), GB("G"), MB("M"), KB("K");
	
	private String code = null;
	
	DiskQuotaUnit(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public static DiskQuotaUnit parse(String code) {
		for (DiskQuotaUnit unit : DiskQuotaUnit.values()) {
			if (unit.getCode().equalsIgnoreCase(code)) {
				return unit;
			}
		}
		
		throw new IllegalArgumentException("Invalid disk quota unit code: " + code);
	}
	
	public static DiskQuotaUnit parseName(String name) {
		for (DiskQuotaUnit unit : DiskQuotaUnit.values()) {
			if (unit.name().equalsIgnoreCase(name)) {
				return unit;
			}
		}
		
		throw new IllegalArgumentException("Invalid disk quota unit name: " + name);
	}
}
