package com.evtenia.dpa;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages shared by many parts of the server, from the common message bundle.
 */
public class CommonMessages
{
	private static final String BUNDLE = "com.evtenia.ga.ui.CommonMessages";

	private CommonMessages()
	{
	}

	/**
	 * A string in the system log locale.
	 */
	public static String getSystemString(String key)
	{
		// Uses the settings' log locale, so the first call loads the settings. A missing key
		// throws MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}

	public static String getUIString(String key, Locale locale)
	{
		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}

	/**
	 * The error for an attribute that the element does not have.
	 *
	 * @param elementLabel the element as shown to the user
	 * @param elementName the element's name
	 * @param attributeName the unknown attribute
	 */
	public static Message getUnknownAttributeError(String elementLabel, String elementName, String attributeName)
	{
		// The bundle text takes {0} label, {1} element name and {2} attribute name; single quotes
		// in it must be doubled for MessageFormat.
		return new Message(Message.Severity.ERROR, MessageFormat.format(getSystemString("error.unknownAttribute"),
				elementLabel, elementName, attributeName));
	}

	/**
	 * The error for a child element that the element does not have.
	 *
	 * @param elementLabel the parent element as shown to the user
	 * @param elementName the parent element's name
	 * @param childName the unknown child element
	 */
	public static Message getUnknownElementError(String elementLabel, String elementName, String childName)
	{
		return new Message(Message.Severity.ERROR, MessageFormat.format(getSystemString("error.unknownElement"),
				elementLabel, elementName, childName));
	}

	/**
	 * The error for a feature that the license does not include.
	 */
	public static String getUnlicensedFeatureErrorString(String feature)
	{
		// {0} in the bundle text is the feature.
		return MessageFormat.format(getSystemString("error.unlicensedFeature"), feature);
	}
}
