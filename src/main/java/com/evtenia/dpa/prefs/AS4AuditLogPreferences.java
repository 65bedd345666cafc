/*
 * Log preferences stored under the as4AuditLogPreferences tag; the constructor fills in the
 * inherited log defaults.
 */
package com.evtenia.dpa.prefs;

public class AS4AuditLogPreferences extends AbstractLogPreferences {

	public final static String TAG_NAME="as4AuditLogPreferences";
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public AS4AuditLogPreferences(){
		loadDefaults();
	}
}
