package com.evtenia.ga.core.software;

/**
 * Product of a software package; the names match the catalog productTypeName attribute and the
 * code is stored with the software.
 */
public enum ProductType
{
	UNKNOWN("0", "unknown"),
	AGENT("1", "agent");

	/**
	 * The code is what is stored with the software; the name is what the catalog gives.
	 */
	private String code;
	private String name;

	ProductType(String code, String name) {
		this.code=code;
		this.name=name;
	}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * Case-insensitive match on the name; anything else gives UNKNOWN.
	 */
	public static ProductType parseByName(String name) {
		for(ProductType type:ProductType.values()) {
			// equalsIgnoreCase returns false for null, so a null name gives UNKNOWN.
			if(type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	/**
	 * Case-insensitive match on the code; no match gives UNKNOWN.
	 */
	public static ProductType parseByCode(String code) {
		for(ProductType type:ProductType.values()) {
			// The codes are digits, so ignoring case changes nothing here; a null code gives
			// UNKNOWN.
			if(type.getCode().equalsIgnoreCase(code)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
