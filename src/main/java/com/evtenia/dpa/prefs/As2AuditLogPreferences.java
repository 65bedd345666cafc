/*
 * Log preferences stored under the as2AuditLogPreferences tag; the constructor fills in the
 * inherited log defaults.
 */
package com.evtenia.dpa.prefs;

public class As2AuditLogPreferences extends AbstractLogPreferences {

	public final static String TAG_NAME="as2AuditLogPreferences";
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public As2AuditLogPreferences(){
		loadDefaults();
	}
}
