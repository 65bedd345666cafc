/*
 * Base for dashboard actions, whose unqualified getBundleString calls resolve to the dashboard
 * message bundle, while AdminClientActions.handleUnexpectedError still reads the general bundle.
 */
package com.evtenia.ga.ui.admin.action.dashboard;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.ResourceBundle;

public abstract class AbstractAdminClientDashboardAction extends AbstractAdminClientAction
{
	protected static String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientDashboardActions";

	protected static String getBundleString(String bundleKey)
	{
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, SystemInfo.getAdminInterfaceLocale()).getString(bundleKey);
	}
}
