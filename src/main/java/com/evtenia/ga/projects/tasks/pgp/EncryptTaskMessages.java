package com.evtenia.ga.projects.tasks.pgp;

import com.evtenia.projects.context.ProjectContext;

import java.util.ResourceBundle;

/**
 * Messages of the PGP Encrypt task, in the system log locale.
 */
public class EncryptTaskMessages
{
	public static String getString(String key)
	{
		// The bundle is looked up on every call, so a change to the system log locale applies to
		// the next message. ResourceBundle throws MissingResourceException for an unknown key.
		return ResourceBundle.getBundle("com.evtenia.dpa.tasks.pgp.EncryptTaskMessages", ProjectContext.getInstance().getSystemLogLocale())
				.getString(key);
	}
}
