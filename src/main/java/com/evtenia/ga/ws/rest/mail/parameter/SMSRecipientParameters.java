package com.evtenia.ga.ws.rest.mail.parameter;

/**
 * The mobile phone that an SMS for one recipient goes to.
 */
public class SMSRecipientParameters {

	/**
	 * All three fields start null, and no setter checks its argument, so an empty or malformed
	 * phone number passes through unchanged.
	 */
	private String countryName = null;
	private String email = null;
	private String phoneNumber = null;

	public String getCountryName() {
		return this.countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
