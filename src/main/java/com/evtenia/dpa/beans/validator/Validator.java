package com.evtenia.dpa.beans.validator;

import com.evtenia.dpa.DPASettings;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Checks a value typed into a field; the label names the field in the error.
 */
public abstract class Validator
{
	private static final String BUNDLE = "com.evtenia.dpa.beans.validator.ValidatorMessages";

	/**
	 * Throws a ValidatorException when the value is not acceptable.
	 */
	public abstract void validate(String label, String value) throws ValidatorException;

	/**
	 * The message of the key (in the system language) with the arguments.
	 */
	protected static String getMessage(String key, Object... arguments)
	{
		// The bundle is looked up on each call in the system log locale; a missing key throws
		// MissingResourceException. MessageFormat fills the arguments, so apostrophes in patterns
		// must be doubled.
		return MessageFormat.format(ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale())
			.getString(key), arguments);
	}
}
