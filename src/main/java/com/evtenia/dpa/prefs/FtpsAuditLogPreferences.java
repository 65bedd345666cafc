package com.evtenia.dpa.prefs;

public class FtpsAuditLogPreferences extends AbstractLogPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>ftpsAuditLogPreferences</i>
	 */
	public static final String TAG_NAME = "ftpsAuditLogPreferences";

	public String getTagName()
	{
		return TAG_NAME;
	}

	public FtpsAuditLogPreferences()
	{
		super();
		// Applies the log defaults after the base constructor has run.
		loadDefaults();
	}
}
