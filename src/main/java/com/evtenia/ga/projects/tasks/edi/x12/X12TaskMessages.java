package com.evtenia.ga.projects.tasks.edi.x12;

import com.evtenia.projects.context.ProjectContext;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages of the X12 tasks, from the bundle com.evtenia.dpa.tasks.edi.x12.X12TaskMessages; without a locale the system log locale is used.
 */
public class X12TaskMessages
{
	public static final String BUNDLE_NAME = "com.evtenia.dpa.tasks.edi.x12.X12TaskMessages";

	public static String getString(String key)
	{
		return getString(key, ProjectContext.getInstance().getSystemLogLocale());
	}

	public static String getString(String key, Locale locale)
	{
		// A null locale falls back to the JVM default. A missing key makes ResourceBundle throw
		// MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale).getString(key);
	}
}
