package com.evtenia.dpa.prefs;

public class FtpAuditLogPreferences extends AbstractLogPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>ftpAuditLogPreferences</i>
	 */
	public static final String TAG_NAME = "ftpAuditLogPreferences";

	public String getTagName()
	{
		return TAG_NAME;
	}

	public FtpAuditLogPreferences()
	{
		super();
		// Applies the log defaults after the base constructor has run.
		loadDefaults();
	}
}
