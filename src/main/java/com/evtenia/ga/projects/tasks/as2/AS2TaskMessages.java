package com.evtenia.ga.projects.tasks.as2;

import com.evtenia.projects.context.ProjectContext;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages of the AS2 task and AS2 resources, from the bundle com.evtenia.dpa.tasks.as2.AS2TaskMessages; without a locale the system log locale is used.
 */
public class AS2TaskMessages
{
	public static final String BUNDLE_NAME = "com.evtenia.dpa.tasks.as2.AS2TaskMessages";

	public static String getString(String key)
	{
		// The locale comes from the project context at each call.
		return getString(key, ProjectContext.getInstance().getSystemLogLocale());
	}

	public static String getString(String key, Locale locale)
	{
		// A null locale uses the JVM default. An unknown key throws MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale).getString(key);
	}
}
