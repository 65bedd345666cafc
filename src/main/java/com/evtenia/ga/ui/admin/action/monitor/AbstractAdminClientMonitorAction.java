/*
 * Gives monitor admin actions one helper that reads localized message text from a shared resource
 * bundle.
 */
package com.evtenia.ga.ui.admin.action.monitor;

import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.Locale;
import java.util.ResourceBundle;

public abstract class AbstractAdminClientMonitorAction extends
		AbstractAdminClientAction {

	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientMonitorActions";

	/**
	 * The caller picks the locale, so one key can yield both the UI text and the log text.
	 */
	protected static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).getString(key);
	}
}
