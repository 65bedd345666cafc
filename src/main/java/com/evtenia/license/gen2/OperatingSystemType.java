package com.evtenia.license.gen2;

/**
 * Operating systems a license can be bound to, with the name the license validation uses.
 */
public enum OperatingSystemType {
	/**
	 * The first value is for display and the second is what license validation uses; getName
	 * returns the display one, not Enum.name().
	 */
	WINDOWS("Windows", "windows"),
	LINUX("Linux", "linux"),
	IBMI("IBM i", "ibmi");

	private final String name;
	private final String validationName;

	private OperatingSystemType(String name, String validationName) {
		this.name = name;
		this.validationName = validationName;
	}

	public String getName() {
		return name;
	}

	public String getValidationName() {
		return validationName;
	}
}
