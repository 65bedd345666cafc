/*
 * Maps data encodings to codes stored in the database; parse finds the constant by code, ignoring
 * case, and returns null when none matches.
 */
package com.evtenia.ga.data.db.pesit;

public enum DataEncodingType {
	ASCII("1"), EBCDIC("2"), BINARY("3");

	private String code = null;

	private DataEncodingType(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static DataEncodingType parse(String value) {
		for (DataEncodingType enumVal : DataEncodingType.values()) {
			if (enumVal.getCode().equalsIgnoreCase(value)) {
				return enumVal;
			}
		}

		return null;
	}
}
