package com.evtenia.dpa.email;

/**
 * Type representation of a mail package.
 *
 */
public enum PackageType {

	SECURE_MAIL("S", "Secure Mail"),
	REQUEST_FILES("R", "Request Files");

	private String code = null;
	private String label = null;

	private PackageType(String code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Finds the package type whose code matches, ignoring case.
	 *
	 * @param code the code to look up
	 * @return the matching package type, or SECURE_MAIL if none matches
	 */
	public static PackageType parse(String code) {
		for (PackageType val : PackageType.values()) {
			if (val.getCode().equalsIgnoreCase(code)) {
				return val;
			}
		}
		// Unknown or null codes fall back to SECURE_MAIL instead of failing.
		return PackageType.SECURE_MAIL;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString() {
		return this.label;
	}
}
