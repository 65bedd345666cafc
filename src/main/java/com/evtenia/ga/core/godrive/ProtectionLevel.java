package com.evtenia.ga.core.godrive;

/**
 * The kinds of protections typical GoDrive Link Sharing Service users can support.
 *
 */
public enum ProtectionLevel {
	/**
	 * opening the url is all that is needed.
	 */
	URL("U"),
	/**
	 * required to supply password to access the content.
	 */
	PASSWORD("P");
	
	private String code = null;
	/**
	 * Constructor.
	 * @param code the string code for this enum.
	 */
	private ProtectionLevel(String code) {
		// The code is the single-letter value parse accepts. Values must stay unique across
		// constants.
		this.code = code;
	}
	
	/**
	 * Returns the string code for this enum.
	 * @return the string code.
	 */
	public String getCode() {
		return this.code;
	}
	
	/**
	 * Parses the string code to the enum.
	 * @param code the code to parse.
	 * @return the ProtectionLevel associated with the code.
	 */
	public static ProtectionLevel parse(String code) {
		for(ProtectionLevel next : ProtectionLevel.values()) {
			// Matching ignores case, so "p" gives PASSWORD. A null code matches nothing and
			// throws.
			if(next.getCode().equalsIgnoreCase(code)) {
				return next;
			}
		}
		// An unknown code fails here instead of falling back to a default level.
		throw new IllegalArgumentException("Invalid link protection level code: " + code);
	}
}
