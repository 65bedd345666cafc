package com.evtenia.ga.ui.admin.common;

import com.evtenia.dpa.prefs.UserPreferences;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;

/**
 * Navigation targets that depend on the signed-in admin user rather than on a fixed page.
 */
public class AdminPageURL {

	private static final String DEFAULT_AUDIT_LOG_URL = "/logs/GlobalSearch.xhtml";

	/**
	 * The audit log page the user last opened (each audit log form records itself in the user's
	 * audit log preferences), or the global search page when none is recorded.
	 */
	public static String getAuditLogURL() {
		UserPreferences preferences = AdminClientUIUtilities.getUserPreferences();
		// Any missing level (preferences, audit log preferences or page) falls back to the
		// default.
		if (preferences == null || preferences.getAuditLogPreferences() == null
				|| preferences.getAuditLogPreferences().getCurrentPageElement() == null) {
			return DEFAULT_AUDIT_LOG_URL;
		}
		return preferences.getAuditLogPreferences().getCurrentPageElement();
	}
}
