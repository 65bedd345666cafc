package com.evtenia.ga.core.addon;

public class StandardVersion {
	private String industryType = "";
	private String standardVersionPrefix = "";
	private String standardVersion = "";
	private final static int MINIMUM_STANDARD_VERSION_LENGTH = 6;

	public StandardVersion() {
	}
	
	public StandardVersion(String standardVersionPrefix, String standardVersion, String industryType) {
		this.standardVersionPrefix = standardVersionPrefix;
		this.standardVersion = standardVersion;
		this.industryType = industryType;
	}

	/**
	 * This class represents information stored in the ISA12 field (for X12) or the 0083 field (for EDIFACT)
	 * 
	 * StandardVersion(String standardVersion)
	 * @param standardVersion - the ISA12 or 0083 field in string format. The leading '0' characters form the
	 * version prefix, the rest of the first six characters the standard version, and anything after the
	 * sixth character the industry type
	 */
	public StandardVersion(String standardVersion) {
		// Splits the field into leading zeros, the rest of the first six characters and the
		// remainder. For example "00401" is under six characters and is kept whole with an empty
		// prefix and industry type, while "004010X091" gives prefix "00", version "4010" and
		// industry type "X091".
		int prefixLength = 0;
		// if the standardVersion is not a typical length as expected then just set the version to what was given
		if(standardVersion.length() < MINIMUM_STANDARD_VERSION_LENGTH) {
			this.standardVersion = standardVersion;
		} else {
			// Counts leading '0' characters. If all of the first six are zeros, the prefix passes
			// index 6 and the version substring throws.
			for(int i = 0; i < standardVersion.length(); ++i) {
				char character = standardVersion.charAt(i);
				if('0' == character) {
					++prefixLength;
				} else {
					break;
				}
			}
			standardVersionPrefix = standardVersion.substring(0, prefixLength);
			this.standardVersion = standardVersion.substring(prefixLength,MINIMUM_STANDARD_VERSION_LENGTH);
			industryType = standardVersion.substring(MINIMUM_STANDARD_VERSION_LENGTH);
		}
	}


	/**
	 * Gets the industry string
	 * @return the industryType
	 */
	public String getIndustryType() {
		return industryType;
	}

	/**
	 * Sets the industry string
	 * @param industryType the industryType to set
	 */
	public void setIndustryType(String industryType) {
		this.industryType = industryType;
	}


	/**
	 * @return the standardVersionPrefix
	 */
	public String getStandardVersionPrefix() {
		return standardVersionPrefix;
	}


	/**
	 * @param standardVersionPrefix the standardVersionPrefix to set
	 */
	public void setStandardVersionPrefix(String standardVersionPrefix) {
		this.standardVersionPrefix = standardVersionPrefix;
	}


	/**
	 * Gets the standard version number, without prefix and industry type.
	 * @return The standardVersion
	 */
	public String getStandardVersion() {
		return standardVersion;
	}


	/**
	 * Sets the standard version number.
	 * @param standardVersion the standardVersion to set
	 */
	public void setStandardVersion(String standardVersion) {
		this.standardVersion = standardVersion;
	}

	/**
	 * Gets the full StandardVersion string
	 * @return the full StandardVersion String (version prefix, version, industry type)
	 */
	public String getFullStandardVersion() {
		// Rebuilds the text in the order prefix, version, industry type, so a parsed value comes
		// back unchanged.
		return standardVersionPrefix.concat(standardVersion).concat(industryType);
	}
}
