package com.evtenia.ga.projects.tasks.pgp;

import com.evtenia.projects.context.ProjectContext;

import java.util.ResourceBundle;

/**
 * Messages of the PGP Decrypt task, in the system log locale.
 */
public class DecryptTaskMessages
{
	public static String getString(String key)
	{
		// An unknown key throws MissingResourceException; the locale is read on every call.
		return ResourceBundle.getBundle("com.evtenia.dpa.tasks.pgp.DecryptTaskMessages", ProjectContext.getInstance().getSystemLogLocale())
				.getString(key);
	}
}
