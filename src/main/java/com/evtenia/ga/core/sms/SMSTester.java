package com.evtenia.ga.core.sms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;

import java.io.Serializable;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backs the settings page's "test SMS" dialog: the number (with its country) and the text the
 * user typed, and the outcome of sending them through the provider being configured.
 */
public class SMSTester implements Serializable {

	private static final long serialVersionUID = 4430760405470893014L;

	private static final Logger LOGGER = LoggerFactory.getLogger(SMSTester.class);

	private String smsPhone = null;
	private CountryCodeVO country = null;
	private String smsMessage = null;
	private boolean showTestResults = false;
	private boolean successful = false;
	private String testResults = null;

	/**
	 * Sends the test message and keeps the outcome for the dialog; never throws.
	 */
	public void test(SMSProvider provider, Locale locale) {
		// Set before any early return, so the dialog shows a result on every path, including a
		// missing provider or number.
		showTestResults = true;
		// Cleared on every run, so a failed retry does not keep the success flag of the run before
		// it.
		successful = false;
		if (provider == null) {
			testResults = SMSMessages.format(locale, "test.noProvider", "No SMS provider is configured.");
			return;
		}
		// Without a country the number becomes "+" and its own digits, so it must already carry
		// its calling code.
		String number = SMSUtils.getUsableSMSPhone(smsPhone, country == null ? null : country.getCountryCode());
		if (StringUtilities.isEmpty(number)) {
			testResults = SMSMessages.format(locale, "test.phoneRequired", "Enter the mobile phone number to send the test message to.");
			return;
		}
		try {
			String id = provider.sendMessage(number, smsMessage);
			// Set only after sendMessage returns; any exception leaves it false.
			successful = true;
			testResults = SMSMessages.format(locale, "test.success", "The test message was sent through {0}.{1}", provider.getName(),
					id == null ? "" : " ID: " + id);
		} catch (Exception e) {
			// Catching Exception also covers runtime errors from the provider, which keeps test
			// from throwing.
			LOGGER.warn(e.getMessage(), e);
			testResults = SMSMessages.format(locale, "test.failed", "The test message could not be sent through {0}: {1}",
					provider.getName(), e.getMessage());
		}
	}

	/**
	 * Empties the dialog for the next test.
	 */
	public void clearSMSTestParameters() {
		smsPhone = null;
		country = null;
		smsMessage = null;
		showTestResults = false;
		successful = false;
		testResults = null;
	}

	public String getSmsPhone() {
		return smsPhone;
	}

	public void setSmsPhone(String smsPhone) {
		this.smsPhone = smsPhone;
	}

	public CountryCodeVO getCountry() {
		return country;
	}

	public void setCountry(CountryCodeVO country) {
		this.country = country;
	}

	public String getSmsMessage() {
		return smsMessage;
	}

	public void setSmsMessage(String smsMessage) {
		this.smsMessage = smsMessage;
	}

	public boolean isShowTestResults() {
		return showTestResults;
	}

	public boolean isSuccessful() {
		return successful;
	}

	public String getTestResults() {
		return testResults;
	}
}
