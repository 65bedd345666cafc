package com.evtenia.dpa.prefs;

public class GoFastAuditLogPreferences extends AbstractLogPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>goFastAuditLogPreferences</i>
	 */
	public static final String TAG_NAME = "goFastAuditLogPreferences";

	public String getTagName()
	{
		return TAG_NAME;
	}

	public GoFastAuditLogPreferences()
	{
		super();
		// Applies the log defaults after the base constructor has run.
		loadDefaults();
	}
}
