package com.evtenia.ga.ws.rest.mail.parameter;

import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;

import java.util.List;

/**
 * Answer to an SMS phone lookup: the countries a phone number may belong to, the phone numbers
 * found for the recipients and the default country.
 */
public class SMSParameters {

	private List<CountryCodeVO> countryCodes = null;
	private List<SMSRecipientParameters> recipients = null;
	private String defaultCountry = null;

	/**
	 * Keeps references to the lists it is given, without copying them, so later changes to them
	 * show in this answer. Any argument may be null.
	 */
	public SMSParameters(List<CountryCodeVO> countryCodes, List<SMSRecipientParameters> recipients, String defaultCountry) {
		this.countryCodes = countryCodes;
		this.recipients = recipients;
		this.defaultCountry = defaultCountry;
	}
}
