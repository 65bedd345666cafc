package com.evtenia.license.gen2;

/**
 * Products a license is issued for, with their code, display name and the files in the
 * installation folder that hold a license or an activator bundle.
 */
public enum ProductType {
	/**
	 * UNKNOWN and AGENT have no license or activator file, so their getters return null; check
	 * before building a path.
	 */
	UNKNOWN("0", "Unknown", null, null),
	/**
	 * Both file names are relative to the installation folder.
	 */
	GOANYWHEREMFT("1", "Managed File Transfer", "license.lic", "activator.lic"),
	AGENT("2", "Agent", null, null);

	private final String code;
	private final String name;
	private final String licenseFile;
	private final String activatorFile;

	private ProductType(String code, String name, String licenseFile, String activatorFile) {
		this.code = code;
		this.name = name;
		this.licenseFile = licenseFile;
		this.activatorFile = activatorFile;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getLicenseFile() {
		return licenseFile;
	}

	public String getActivatorFile() {
		return activatorFile;
	}
}
