package com.evtenia.ga.ws.rest.gacmd.parameter;

/**
 * Options for adding an address book contact; replace is sent as text ("true" or "false").
 */
public class AddContactParameters {

	private String email = null;
	private String name = null;
	private String organization = null;
	private String officePhone = null;
	private String countryName = null;
	private String mobilePhone = null;
	private String description = null;
	/**
	 * Kept as text, so null (not sent) stays distinct from "false"; the caller parses it.
	 */
	private String replace = null;

	public String getEmail() {
		return this.email;
	}

	public String getName() {
		return this.name;
	}

	public String getOrganization() {
		return this.organization;
	}

	public String getOfficePhone() {
		return this.officePhone;
	}

	public String getCountryName() {
		return this.countryName;
	}

	public String getMobilePhone() {
		return this.mobilePhone;
	}

	public String getDescription() {
		return this.description;
	}

	public String getReplace() {
		return this.replace;
	}
}
