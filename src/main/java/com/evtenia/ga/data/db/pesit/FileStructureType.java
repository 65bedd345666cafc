/*
 * Lists file structures, each with a short code stored in the database and a longer name. parse
 * matches only the code, ignoring case, so passing a name such as "stream" returns null.
 */
package com.evtenia.ga.data.db.pesit;

public enum FileStructureType {
	STREAM("S", "stream"), VARIABLE_TEXT("VT", "variableText"), FIXED_TEXT("FT", "fixedText"), VARIABLE_RECORD("VR", "variableRecord"), FIXED_RECORD("FR", "fixedRecord");

	private String code = null;
	private String name = null;

	private FileStructureType(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public static FileStructureType parse(String value) {
		for (FileStructureType enumVal : FileStructureType.values()) {
			if (enumVal.getCode().equalsIgnoreCase(value)) {
				return enumVal;
			}
		}
		return null;
	}

}
