/*
 * Pairs a recipient's email address with an optional SMS phone, a country and a contact flag for
 * use in forms. getUsableSMSPhone passes the phone and country code to SMSUtils only when all of
 * them are present, and returns null otherwise. Picking a country through the Ajax listener clears
 * the phone. getRecipientAddresses wraps an array of addresses in new entries that have no phone
 * or country.
 */
package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.core.sms.SMSUtils;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;

import java.util.ArrayList;
import java.util.List;

import javax.faces.event.AjaxBehaviorEvent;
import javax.mail.internet.InternetAddress;

public class RecipientAddress {
	
	private InternetAddress internetAddress = null;

	private String smsPhone = null;

	private CountryCodeVO country = null;

	private boolean contact = false;

	public RecipientAddress(InternetAddress internetAddress) {
		this.internetAddress = internetAddress;
	}

	public RecipientAddress(InternetAddress internetAddress, CountryCodeVO country, String smsPhone, boolean contact) {
		this.internetAddress = internetAddress;
		this.country = country;
		this.smsPhone = smsPhone;
		this.contact = contact;
	}

	/**
	 * @return the country
	 */
	public CountryCodeVO getCountry() {
		return this.country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(CountryCodeVO country) {
		this.country = country;
	}

	/**
	 * @return the internetAddress
	 */
	public InternetAddress getInternetAddress() {
		return this.internetAddress;
	}

	/**
	 * @return The e-mail address of the internet address
	 */
	public String getEmail() {
		// Needs internetAddress to be non-null, which the one-argument constructor does not check.
		return this.internetAddress.getAddress();
	}

	/**
	 * @param internetAddress the internetAddress to set
	 */
	public void setInternetAddress(InternetAddress internetAddress) {
		this.internetAddress = internetAddress;
	}

	/**
	 * @return the smsPhone
	 */
	public String getSmsPhone() {
		return this.smsPhone;
	}

	/**
	 * @param smsPhone the smsPhone to set
	 */
	public void setSmsPhone(String smsPhone) {
		this.smsPhone = smsPhone;
	}

	public String getUsableSMSPhone() {
		String result = null;

		if (this.smsPhone != null && this.country != null && this.country.getCountryCode() != null) {
			result = SMSUtils.getUsableSMSPhone(this.smsPhone, this.country.getCountryCode());
		}

		return result;
	}

	public void countrySelected(AjaxBehaviorEvent e) {
		// Clears the number so one typed for the previous country is not kept with the new one.
		this.smsPhone = null;
	}

	public boolean isCountrySelected() {
		boolean result = false;

		// A country whose mask is null or empty counts as not selected, so this is false even when
		// country is set.
		if (this.country != null && StringUtilities.isNotEmpty(this.country.getMask())) {
			result = true;
		}

		return result;
	}

	/**
	 * @return the contact
	 */
	public boolean isContact() {
		return this.contact;
	}

	/**
	 * @param contact the contact to set
	 */
	public void setContact(boolean contact) {
		this.contact = contact;
	}

	public static List<RecipientAddress> getRecipientAddresses(InternetAddress addresses[]) {
		List<RecipientAddress> result = null;

		// The list is sized to the array. An empty array gives an empty list, and a null array
		// throws before the loop.
		result = new ArrayList<RecipientAddress>(addresses.length);

		for (InternetAddress i : addresses) {
			result.add(new RecipientAddress(i));
		}

		return result;
	}

}
