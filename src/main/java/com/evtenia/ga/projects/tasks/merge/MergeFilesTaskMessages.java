package com.evtenia.ga.projects.tasks.merge;

import com.evtenia.projects.context.ProjectContext;

import java.util.ResourceBundle;

/**
 * Messages of the merge tasks, in the system log locale.
 */
public class MergeFilesTaskMessages
{
	public static String getString(String key)
	{
		// An unknown key throws MissingResourceException; the locale is read on every call.
		return ResourceBundle.getBundle("com.evtenia.dpa.tasks.merge.MergeFilesTaskMessages",
				ProjectContext.getInstance().getSystemLogLocale()).getString(key);
	}
}
