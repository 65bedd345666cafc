/*
 * Maps compression modes to the codes stored in the compression_type column; parse returns the
 * constant with a matching code, ignoring case, or null.
 */
package com.evtenia.ga.data.db.pesit;

public enum PesitCompressionType {
	NONE("1"), HORIZONTAL("2"), VERTICAL("3"), BOTH("4");

	private String code = null;

	private PesitCompressionType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static PesitCompressionType parse(String value) {
		for (PesitCompressionType enumVal : PesitCompressionType.values()) {
			if (enumVal.getCode().equalsIgnoreCase(value)) {
				return enumVal;
			}
		}
		return null;
	}
}
