/*
 * Holds the shared unexpected-error message and looks up admin action texts, loading the bundle
 * for the admin interface locale on each call; a missing key throws MissingResourceException.
 */
package com.evtenia.ga.ui.admin.action;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ResourceBundle;

public class AdminClientActions
{
	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientActions";

	public static void handleUnexpectedError()
	{
		UIUtilities.addError(AdminClientActions.getBundleString("error.unexpected"), true);
	}

	protected static String getBundleString(String bundleKey)
	{
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, SystemInfo.getAdminInterfaceLocale()).getString(bundleKey);
	}
}
