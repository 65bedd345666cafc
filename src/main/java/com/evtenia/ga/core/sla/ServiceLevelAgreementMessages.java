/*
 * Builds localized error text and `Message` objects for service level agreement validation. Each
 * `get...String` method reads a key from one resource bundle in the system log locale and fills
 * its placeholders with `MessageFormat`. The matching `get...Error` method wraps that text in an
 * ERROR-severity `Message`. `getUIString` reads the same bundle in a locale chosen by the caller
 * instead.
 */
package com.evtenia.ga.core.sla;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ServiceLevelAgreementMessages {

	/**
	 * Base name of the one bundle used for both system-locale and UI-locale lookups.
	 */
	private static final String BUNDLE = "com.evtenia.ga.ui.admin.sla.ServiceLevelAgreements";

	public static Message getAttributeValueRequiredError(String attributeName) {
		return new Message(Message.Severity.ERROR, getAttributeValueRequiredErrorString(attributeName));
	}

	/**
	 * Unlike the other errors, this one has no separate `String` variant, so the text is formatted
	 * inline here.
	 */
	public static Message getProjectNotFoundError(String attributeName) {
		String format = MessageFormat.format(getSystemString("error.projectNotFound"), attributeName);
		return new Message(Message.Severity.ERROR, format);
	}

	public static String getAttributeValueRequiredErrorString(String attributeName) {
		return MessageFormat.format(getSystemString("error.attributeValueRequired"), attributeName);
	}

	public static String getInvalidIdentifierErrorString(String attributeName) {
		return MessageFormat.format(getSystemString("error.invalidIdentifier"), attributeName);
	}

	public static Message getInvalidIdentifierError(String attributeName) {
		return new Message(Message.Severity.ERROR, getInvalidIdentifierErrorString(attributeName));
	}

	public static Message getFrequencyTooLowError(String attributeName) {
		return new Message(Message.Severity.ERROR, getFrequencyTooLowErrorString(attributeName));
	}

	public static String getFrequencyTooLowErrorString(String attributeName) {
		return MessageFormat.format(getSystemString("error.frequencyTooLow"), attributeName);
	}

	public static Message getFrequencyTooHighError(String attributeName) {
		return new Message(Message.Severity.ERROR, getFrequencyTooHighErrorString(attributeName));
	}

	public static String getFrequencyTooHighErrorString(String attributeName) {
		return MessageFormat.format(getSystemString("error.frequencyTooHigh"), attributeName);
	}

	public static Message getStartTimeTooHighError(String attributeName) {
		return new Message(Message.Severity.ERROR, getStartTimeTooHighErrorString(attributeName));
	}

	public static String getStartTimeTooHighErrorString(String attributeName) {
		return MessageFormat.format(getSystemString("error.startTimeTooHigh"), attributeName);
	}

	/**
	 * The attribute name fills the first placeholder and the regex fills the second.
	 */
	public static String getInvalidRegexErrorString(String attributeName, String regex) {
		return MessageFormat.format(getSystemString("error.invalidRegex"), attributeName, regex);
	}

	public static Message getInvalidRegexError(String attributeName, String regex) {
		return new Message(Message.Severity.ERROR, getInvalidRegexErrorString(attributeName, regex));
	}

	public static String getServiceLevelAgreementWorkerRequiredString() {
		return getSystemString("error.missingWorker");
	}

	public static String getServiceLevelAgreementRequiredString() {
		return getSystemString("error.missingWorkerServiceLevelAgreement");
	}

	/**
	 * The locale is read from the current DPA settings on every call, so a change to the system
	 * log locale applies to the next message. `ResourceBundle` throws `MissingResourceException`
	 * when the bundle or the key is absent.
	 */
	public static String getSystemString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}

	/**
	 * Same lookup as `getSystemString`, but for a UI user's locale rather than the system log
	 * locale.
	 */
	public static String getUIString(String key, Locale locale) {
		ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE, locale);
		return bundle.getString(key);
	}
}
// end class ServiceLevelAgreementMessages
