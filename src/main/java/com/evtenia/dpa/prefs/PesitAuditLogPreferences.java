/*
 * Log page settings under pesitAuditLogPreferences, whose defaults come from the loadDefaults of
 * AbstractLogPreferences.
 */
package com.evtenia.dpa.prefs;

public class PesitAuditLogPreferences extends AbstractLogPreferences {

	public static final	String	TAG_NAME	= "pesitAuditLogPreferences";

	public PesitAuditLogPreferences() {
		loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
}
