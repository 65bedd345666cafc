/*
 * Lists CPU architectures, each with a short numeric-string code and a display name, and maps
 * either string back to a constant, falling back to UNKNOWN when nothing matches.
 */
package com.evtenia.ga.core.software;

public enum ArchitectureType {

	UNKNOWN("0", "unknown"), ALL("1", "all"), X86("2", "32 bit"), X64("3", "64 bit");

	private String code;
	private String name;

	ArchitectureType(String code, String name) {
		this.code = code;
		this.name = name;
	}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}

	/**
	 * The comparison ignores case, so "64 BIT" returns X64. A null name matches nothing because
	 * equalsIgnoreCase(null) is false, so it yields UNKNOWN.
	 */
	public static ArchitectureType parseByName(String name) {
		ArchitectureType[] types = ArchitectureType.values();
		for (ArchitectureType type : types) {
			if (type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public static ArchitectureType parseByCode(String code) {
		ArchitectureType[] types = ArchitectureType.values();
		for (ArchitectureType type : types) {
			if (type.getCode().equalsIgnoreCase(code)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
