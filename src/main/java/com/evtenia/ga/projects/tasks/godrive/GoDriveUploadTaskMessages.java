/*
 * Loads the task's message bundle once, in the system log locale, and returns texts by key for the
 * task to fill with MessageFormat.
 */
package com.evtenia.ga.projects.tasks.godrive;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

public class GoDriveUploadTaskMessages {
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(
		"com.evtenia.dpa.tasks.godrive.GoDriveUploadTaskMessages",
		DPASettings.getCurrentSettings().getSystemLogLocale());

	public static String getString(String key) {
		return BUNDLE.getString(key);
	}
}
