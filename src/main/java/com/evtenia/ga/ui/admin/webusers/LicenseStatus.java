package com.evtenia.ga.ui.admin.webusers;

/**
 * Enum to keep track of license status.
 */
public enum LicenseStatus{

	// --- Instances  --------------------------------------------------------------

	ANY("1"),
	/**
	 * Codes are string digits; parse matches them ignoring case.
	 */
	ACTIVE("2"),
	INACTIVE("3");

	// --- Class data --------------------------------------------------------------

	private String code = null;

	/**
	 * Construct.
	 *
	 * @param code license status code
	 */
	LicenseStatus(String code){
		this.code = code;
	}

	/**
	 * Return the code.
	 */
	public String getCode(){
		return code;
	}

	/**
	 * Parse a <code>LicenseStatus</code> option from
	 * the given code.
	 *
	 * @param status license status code
	 * @return <code>LicenseStatus</code>
	 * @exception IllegalArgumentException if the code is not valid
	 */
	public static LicenseStatus parse(String status){

		for(LicenseStatus item: LicenseStatus.values()){
			if(item.getCode().equalsIgnoreCase(status)){
				return item;
			}
		}
		// Null or unknown codes end here with IllegalArgumentException.
		throw new IllegalArgumentException("Invalid License status code: " + status);
	}
}
