/*
 * Sets up the GoDrive audit log view with its own xml tag name, six default audit columns and
 * start_time as the default sort column.
 */
package com.evtenia.dpa.prefs;

import java.util.ArrayList;

public class GoDriveAuditLogPreferences extends AbstractLogPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>goDriveAuditLogPreferences</i>
	 */
	public static final String TAG_NAME = "goDriveAuditLogPreferences";

	public String getTagName()
	{
		return TAG_NAME;
	}

	public GoDriveAuditLogPreferences()
	{
		super();
		loadDefaults();
	}

	public void setColumnsAsDefault()
	{
		this.columns = new ArrayList<String>(6);

		this.columns.add("start_time");
		this.columns.add("event_type");
		this.columns.add("success");
		this.columns.add("file_name");
		this.columns.add("folder_name");
		this.columns.add("user_name");		
	}

	protected void loadDefaults()
	{
		super.loadDefaults();
		// This runs after the base defaults, so these columns and this sort column replace
		// whatever the parent set.
		this.setColumnsAsDefault();
		this.sortColumnElement = "start_time";
	}
}
