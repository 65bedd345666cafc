package com.evtenia.dpa.prefs;

public class HttpsAuditLogPreferences extends AbstractLogPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>httpsAuditLogPreferences</i>
	 */
	public static final String TAG_NAME = "httpsAuditLogPreferences";

	public String getTagName()
	{
		return TAG_NAME;
	}

	public HttpsAuditLogPreferences()
	{
		super();
		// Applies the log defaults after the base constructor has run.
		loadDefaults();
	}
}
