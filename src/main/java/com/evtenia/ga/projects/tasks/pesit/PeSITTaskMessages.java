package com.evtenia.ga.projects.tasks.pesit;

import com.evtenia.projects.context.ProjectContext;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages of the PeSIT task and PeSIT resources, from the bundle com.evtenia.dpa.tasks.pesit.PeSITTaskMessages; without a locale the system log locale is used.
 */
public class PeSITTaskMessages
{
	public static final String BUNDLE_NAME = "com.evtenia.dpa.tasks.pesit.PeSITTaskMessages";

	public static String getString(String key)
	{
		return getString(key, ProjectContext.getInstance().getSystemLogLocale());
	}

	public static String getString(String key, Locale locale)
	{
		// A null locale falls back to the JVM default locale, not the system log locale the
		// one-argument form uses.
		return ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.getDefault() : locale).getString(key);
	}
}
