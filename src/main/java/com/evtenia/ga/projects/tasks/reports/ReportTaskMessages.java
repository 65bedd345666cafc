/*
 * Looks up task message templates in one resource bundle, loaded once in the system log locale
 * when the class initializes.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.DPASettings;

import java.util.ResourceBundle;

public class ReportTaskMessages {
	private static final ResourceBundle BUNDLE=
		ResourceBundle.getBundle("com.evtenia.dpa.tasks.reports.ReportTaskMessages",
			DPASettings.getCurrentSettings().getSystemLogLocale());
	
	public static String getString(String key) {
		return(BUNDLE.getString(key));
	}

}
