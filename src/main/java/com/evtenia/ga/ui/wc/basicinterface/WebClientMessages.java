/*
 * Looks up text in the WebClient resource bundle for one of two locales: the admin interface
 * locale for English text, or a locale supported for the given HTTP request. The faces variant
 * takes that request from UIUtilities. ResourceBundle.getString throws MissingResourceException
 * for an absent key.
 */
package com.evtenia.ga.ui.wc.basicinterface;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

public class WebClientMessages {
	
	public static final String MESSAGE_FILE = "com.evtenia.ga.webclient.WebClient";
	
	/**
	 * The search form uses this for the reasons written into download-failed events, so their
	 * wording does not depend on the user's browser.
	 */
	public static String getEnglishString(String key) {
		final ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_FILE, SystemInfo.getAdminInterfaceLocale());
		return bundle.getString(key);
	}
	
	public static String getLocalizedFacesString(final String key) {
		return getLocalizedString(key, UIUtilities.getRequest());
	}
	
	public static String getLocalizedString(final String key, HttpServletRequest request) {
		ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_FILE, WebClientUIUtilities.getSupportedLocale(request));
		return bundle.getString(key);
	}
}
