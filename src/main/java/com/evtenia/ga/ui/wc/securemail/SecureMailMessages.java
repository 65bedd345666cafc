package com.evtenia.ga.ui.wc.securemail;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class SecureMailMessages
{
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.securemail.SecureMail";
	/**
	 * @param key
	 *            The bundle key for the message
	 * @return The English string for the given key
	 */
	public static String getEnglishString (String key)
	{
		// Uses the admin interface locale rather than a browser locale, so the result follows the
		// server setting and is English only when that locale is English.
		return ResourceBundle.getBundle(MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale()).getString(key);
	}
	/**
	 * Assumes that a FacesContext is in thread-scoped memory.
	 * 
	 * @param key
	 *            The bundle key for the message
	 * @return The String for the given key in the preferred Browser locale
	 */
	public static String getLocalizedFacesString (String key)
	{
		return getLocalizedString(key, UIUtilities.getRequest());
	}
	/**
	 * Use this method when you have access to the HttpServletRequest
	 * 
	 * @param key
	 * @return The String for the given key in the preferred Browser locale
	 */
	public static String getLocalizedString (String key, HttpServletRequest req)
	{
		// Works without a FacesContext, as long as the caller supplies the request.
		return ResourceBundle.getBundle(MESSAGE_FILE, WebClientUIUtilities.getSupportedLocale(req)).getString(key);
	}
	/**
	 * Use this method when you need to force the language, instead of
	 * getting the current Locale from the HttpSession.
	 * 
	 * @param key
	 * @param locale
	 * @return The String for the given key in preferred Browser locale
	 */
	public static String getString (String key, Locale locale)
	{
		// A key missing from the bundle makes ResourceBundle throw MissingResourceException; none
		// of these methods catch it.
		return ResourceBundle.getBundle(MESSAGE_FILE, locale).getString(key);
	}
}
