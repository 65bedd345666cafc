package com.evtenia.dpa.j2ee.services;

import com.evtenia.dpa.DPASettings;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Utility for accessing messages and formatting included argument values from the <code>ServletMessages.properties</code> resource bundle.
 */
public class ServletMessages {

	/**
	 * Returns the value of a key in the <code>ServletMessages.properties</code> resource bundle.
	 * 
	 * @param key
	 *            The message key.
	 */
	static public String getString(String key) {
		// Throws MissingResourceException if the key is absent from the bundle.
		return getBundle().getString(key);
	}

	/**
	 * Each helper fills {0} with the parameter name. The invalid-value message also fills {1} with
	 * the rejected value.
	 */
	static public String getParameterRequiredError(String parameter) {
		return MessageFormat.format(getString("error.parameterRequired"), parameter);		
	}
	
	static public String getParameterValueRequiredError(String parameter) {
		return MessageFormat.format(getString("error.parameterValueRequired"), parameter);		
	}
	
	static public String getInvalidParameterValueError(String parameter, String value) {
		return MessageFormat.format(getString("error.invalidParameterValue"), parameter, value);		
	}

	private static ResourceBundle getBundle() {
		// The bundle is looked up on every call, using the system log locale rather than a
		// per-request locale.
		return ResourceBundle.getBundle("com.evtenia.dpa.j2ee.services.ServletMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
	}
}
