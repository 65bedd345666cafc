/*
 * Exposes saving system alert settings as one static call that builds a save action and runs it.
 */
package com.evtenia.ga.ui.admin.action.systemalerts;

import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

public class AdminClientSystemAlertsActions {

	public static AdminClientResponse saveSystemAlertsSettings(
			SystemAlertsSettings s) {
		return new SaveSystemAlertsAction(s).execute();
	}

}
