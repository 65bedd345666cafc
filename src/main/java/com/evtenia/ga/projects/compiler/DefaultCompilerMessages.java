package com.evtenia.ga.projects.compiler;

import com.evtenia.projects.context.ProjectContext;

import java.util.ResourceBundle;

/**
 * Messages of the project compiler, in the system log locale.
 */
public class DefaultCompilerMessages
{
	private static final String BUNDLE = "com.evtenia.ga.projects.compiler.DefaultCompilerMessages";

	public static String getString(String key)
	{
		// The locale is read on each call, so a changed log locale applies at once; an unknown key
		// throws MissingResourceException.
		return ResourceBundle.getBundle(BUNDLE, ProjectContext.getInstance().getSystemLogLocale()).getString(key);
	}
}
