package com.evtenia.ga.core.sms;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.DPASettings;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Phone number helpers and sending through the configured SMS provider.
 */
public final class SMSUtils {

	private static final Logger LOGGER = LoggerFactory.getLogger(SMSUtils.class);

	private SMSUtils() {
	}

	/**
	 * Whether the phone number fits a country's input mask. In a mask "9" stands for a digit,
	 * "a" for a letter, "*" for a letter or digit and every other character for itself; the part
	 * after a "?" may be left out. An empty mask accepts any number that has a digit.
	 */
	public static boolean validateMask(String mask, String phoneNumber) {
		if (StringUtilities.isEmpty(phoneNumber)) {
			return false;
		}
		if (StringUtilities.isEmpty(mask)) {
			return phoneNumber.chars().anyMatch(Character::isDigit);
		}
		int optionalFrom = mask.indexOf('?');
		// Only the first "?" is dropped, so m lines up one to one with the number's characters;
		// any later "?" stays a literal.
		String m = optionalFrom < 0 ? mask : mask.substring(0, optionalFrom) + mask.substring(optionalFrom + 1);
		// For "999-9999?99", m is "999-999999" and required is 8, so numbers of 8 to 10 characters
		// pass this check.
		int required = optionalFrom < 0 ? m.length() : optionalFrom;
		// The length is checked before the loop, so m.charAt(i) is never out of range.
		if (phoneNumber.length() < required || phoneNumber.length() > m.length()) {
			return false;
		}
		for (int i = 0; i < phoneNumber.length(); i++) {
			char p = phoneNumber.charAt(i);
			char c = m.charAt(i);
			boolean ok;
			switch (c) {
			case '9':
				// A "9" takes only ASCII digits, while "a" and "*" go through Character and also
				// accept letters and digits of other scripts.
				ok = p >= '0' && p <= '9';
				break;
			case 'a':
				ok = Character.isLetter(p);
				break;
			case '*':
				ok = Character.isLetterOrDigit(p);
				break;
			default:
				ok = p == c;
				break;
			}
			if (!ok) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The number in the international form the providers send to: "+", the country calling code
	 * and the digits of the number ("(614) 555-0100" in country "1" gives "+16145550100"). A
	 * number that already starts with "+" keeps its own country code. Null without a number.
	 */
	public static String getUsableSMSPhone(String phoneNumber, String countryCode) {
		if (phoneNumber == null) {
			return null;
		}
		String trimmed = phoneNumber.trim();
		String digits = digits(trimmed);
		if (digits.isEmpty()) {
			return null;
		}
		// The trimmed text is tested, so leading spaces do not hide the "+"; countryCode is then
		// ignored.
		if (trimmed.startsWith("+")) {
			return "+" + digits;
		}
		// Only the digits of the country code are kept, so "1" and "+1" both give "+1..."; a null
		// code gives "+" and the number's digits.
		return "+" + digits(countryCode == null ? "" : countryCode) + digits;
	}

	/**
	 * Sends a text through the provider of the global settings.
	 * 
	 * @throws IOException when SMS is not enabled or the provider does not take the message
	 */
	public static void sendSMSMessage(String phoneNumber, String message) throws IOException {
		DPASettings settings = DPASettings.getCurrentSettings();
		// The checks run in this order: enabled, provider, number. Each fails as an IOException,
		// so callers handle a single exception type.
		if (settings == null || !settings.isSmsEnabled()) {
			throw new IOException(SMSMessages.system("error.smsNotEnabled", "SMS messaging is not enabled."));
		}
		SMSProvider provider = settings.getSMSProvider();
		if (provider == null) {
			throw new IOException(SMSMessages.system("error.noProvider", "No SMS provider is configured."));
		}
		if (StringUtilities.isEmpty(phoneNumber)) {
			throw new IOException(SMSMessages.system("error.phoneRequired", "No phone number to send the SMS message to."));
		}
		// The number is sent as given; it is not passed through getUsableSMSPhone here.
		String id = provider.sendMessage(phoneNumber, message);
		// The log gets the masked number, not the full one.
		LOGGER.info(SMSMessages.system("info.messageSent", "SMS message sent to {0} through {1}{2}.", mask(phoneNumber),
				provider.getName(), id == null ? "" : " (" + id + ")"));
	}

	private static String digits(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= '0' && c <= '9') {
				b.append(c);
			}
		}
		return b.toString();
	}

	/**
	 * The number for the log, all but the last four digits hidden.
	 */
	private static String mask(String phoneNumber) {
		// keep is capped at the length, so a number shorter than four characters is shown whole;
		// "5551234" gives "***1234".
		int keep = Math.min(4, phoneNumber.length());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < phoneNumber.length() - keep; i++) {
			b.append('*');
		}
		return b.append(phoneNumber.substring(phoneNumber.length() - keep)).toString();
	}
}
