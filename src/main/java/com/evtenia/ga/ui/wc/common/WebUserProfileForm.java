/*
 * Turns a user id into a display label for the web client, using the shared profile cache and a
 * message bundle chosen by the browser locale.
 */
package com.evtenia.ga.ui.wc.common;

import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.ui.wc.WebClientUIUtilities;

import java.io.Serializable;
import java.util.Locale;
import java.util.ResourceBundle;

public class WebUserProfileForm implements Serializable
{
	private static final String MESSAGE_FILE = "com.evtenia.ga.webclient.WebUserProfileCache";
	
	private static final long serialVersionUID = -2251433140167286834L;
	
	private WebUserProfileCache cache = null;
	
	public WebUserProfileForm()
	{
		cache = WebUserProfileCache.getInstance();
	}
	
	/**
	 * Returns the localized "you" text for the logged-in user's own profile, the display name for
	 * other users, and "unavailable" text when the cache has no profile.
	 */
	public String getName(int id)
	{
		WebUserProfile profile = cache.getProfile(id);
		
		if (profile != null)
		{
			WebUserVO user = WebClientUIUtilities.getCurrentUser();
			
			if (user != null && user.getId() == profile.getId())
			{
				return (getLocalizedString("text.you"));
			}
			else
			{
				return (profile.getDisplayName());
			}
		}
		else
		{
			return (getLocalizedString("text.unavailable"));
		}
	}
	
	/**
	 * The bundle is looked up on each call, so the current browser locale always applies.
	 */
	private static String getLocalizedString(String key)
	{
		Locale locale = WebClientUIUtilities.getBrowserLocale();
		ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_FILE, locale);
		
		return (bundle.getString(key));
	}
}
