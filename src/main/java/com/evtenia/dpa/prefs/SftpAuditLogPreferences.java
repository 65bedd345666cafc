/*
 * Log page settings under sftpAuditLogPreferences, whose defaults come from the loadDefaults of
 * AbstractLogPreferences.
 */
package com.evtenia.dpa.prefs;

public class SftpAuditLogPreferences extends AbstractLogPreferences {

	public static final	String	TAG_NAME	= "sftpAuditLogPreferences";

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public SftpAuditLogPreferences() {
		loadDefaults();
	}
}
