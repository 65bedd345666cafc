/*
 * Lists operating system targets, each with a code, a short name and the ArchitectureType it
 * implies. Lookups by name or by code ignore case and return UNKNOWN when nothing matches.
 */
package com.evtenia.ga.core.software;

public enum OperatingSystemType {

	/**
	 * Windows and Linux are split into X86 and X64 variants, while UNIX, OS400 and MACINTOSH
	 * report ALL.
	 */
	UNKNOWN("0", "unknown", ArchitectureType.UNKNOWN), ALL("1", "all", ArchitectureType.ALL), WINDOWS_32("2", "win86",
			ArchitectureType.X86), WINDOWS_64("3", "win64", ArchitectureType.X64), LINUX_32("4", "linux86",
			ArchitectureType.X86), LINUX_64("5", "linux64", ArchitectureType.X64), UNIX("6", "unix", ArchitectureType.ALL), OS400(
			"7", "os400", ArchitectureType.ALL), MACINTOSH("8", "mac", ArchitectureType.ALL);

	private String code;
	private String name;
	private ArchitectureType architecture;

	OperatingSystemType(String code, String name, ArchitectureType architecture) {
		this.architecture = ArchitectureType.UNKNOWN;
		this.code = code;
		this.name = name;
		this.architecture = architecture;
	}

	public String getCode() {
		return this.code;
	}

	public String getName() {
		return this.name;
	}
	
	public ArchitectureType getArchitecture() {
		return this.architecture;
	}

	/**
	 * Matches the short name, not the constant name: "WIN64" returns WINDOWS_64, but "WINDOWS_64"
	 * returns UNKNOWN.
	 */
	public static OperatingSystemType parseByName(String name) {
		OperatingSystemType[] types = OperatingSystemType.values();
		for (OperatingSystemType type : types) {
			if (type.getName().equalsIgnoreCase(name)) {
				return type;
			}
		}
		return UNKNOWN;
	}

	public static OperatingSystemType parseByCode(String code) {
		OperatingSystemType[] types = OperatingSystemType.values();
		for (OperatingSystemType type : types) {
			if (type.getCode().equalsIgnoreCase(code)) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
