package com.evtenia.ga.projects.resources;

import com.evtenia.projects.context.ProjectContext;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Messages about resources: system messages in the system log locale, others in the caller's.
 */
public class ResourceMessages
{
	/**
	 * Base name of the properties bundle. ResourceBundle falls back through the default locale to
	 * the base file.
	 */
	private static final String BUNDLE = "com.evtenia.ga.projects.resources.ResourceMessages";

	public static String getMessage(String key, Locale locale)
	{
		return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
	}

	public static String getSystemMessage(String key, Object[] args)
	{
		String text = getMessage(key, ProjectContext.getInstance().getSystemLogLocale());
		// Null args return the text unformatted, so quotes and braces stay exactly as written in
		// the bundle.
		return args == null ? text : MessageFormat.format(text, args);
	}
}
