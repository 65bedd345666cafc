package com.evtenia.ga.ui.admin.action.secureform;

import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base for Secure Form actions, giving them localized text in a caller-chosen locale. UI messages
 * and log messages can then differ in language.
 */
public abstract class AbstractAdminClientSecureFormAction extends AbstractAdminClientAction
{
	/** The name of the resource bundle used to retrieve localized text. */
	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientSecureFormActions";
	
	/**
	 * Convenience method for obtaining localized text from the resource bundle.
	 * @param key The key for the desired string.
	 * @param locale The locale to use.
	 * @return The string identified by <code>key</code>.
	 */
	protected static String getBundleString(String key, Locale locale) 
	{
		// ResourceBundle.getBundle throws MissingResourceException if the bundle is absent, and
		// getString throws it if the key is absent; no fallback text is returned.
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).getString(key);
	}
}
