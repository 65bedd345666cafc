/*
 * Looks up a message by key in the OAuthChallengeMessages bundle, always in the default locale; a
 * missing key throws MissingResourceException.
 */
package com.evtenia.ga.core.auth;

import com.evtenia.dpa.DPAConstants;

import java.util.ResourceBundle;

public class OAuthChallengeMessages 
{
	public static final String MESSAGE_FILE = "com.evtenia.ga.core.auth.OAuthChallengeMessages";
	public static String getString(String key)
	{
		return ResourceBundle.getBundle(MESSAGE_FILE, DPAConstants.DEFAULT_LOCALE).getString(key);
	}
}
