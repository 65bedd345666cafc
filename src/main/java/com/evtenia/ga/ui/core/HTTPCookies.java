package com.evtenia.ga.ui.core;

/**
 * Cookies the web applications set. Over HTTPS a cookie's name gets the "__Secure-" prefix, so
 * browsers only accept it with the Secure flag and a plain HTTP response cannot replace it.
 */
public enum HTTPCookies
{
	/** Language chosen in the admin application. */
	ADMIN_LANGUAGE("AdminLanguage"),
	/** Language chosen in the web client. */
	WC_LANGUAGE("WebClientLanguage");

	private static final String SECURE_PREFIX = "__Secure-";

	private final String name;

	HTTPCookies(String name)
	{
		this.name = name;
	}

	public String getCookieName(boolean secure)
	{
		// For example, ADMIN_LANGUAGE with secure gives "__Secure-AdminLanguage". Reads and writes
		// must pass the same flag, or the names differ.
		return secure ? SECURE_PREFIX + name : name;
	}
}
