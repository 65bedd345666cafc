/*
 * Gives the job file audit log view its own xml tag name and a default layout: eight columns,
 * sorted newest first on start_time.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;

public class JobFileAuditLogPreferences extends AbstractLogPreferences
{
	
	/**
	 * Tag name for the xml element
	 * <i>jobFileAuditLogPreferences</i>
	 */
	public static final String TAG_NAME="jobFileAuditLogPreferences";

	
	@Override
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	public JobFileAuditLogPreferences()
	{
		super();
		loadDefaults();
	}
	
	public void setColumnsAsDefault()
	{
		this.columns = new ArrayList<String>(7);
		
		this.columns.add("admin_user");
		this.columns.add("event_type");
		this.columns.add("job_id");
		this.columns.add("source_file_name");
		this.columns.add("destination_file_name");
		this.columns.add("start_time");
		this.columns.add("status");
		this.columns.add("task_name");
	}
	
	/**
	 * The base defaults load first. The columns, sort order and sort column set here then replace
	 * them, so resetting the view lands on this layout.
	 */
	protected void loadDefaults()
	{
		super.loadDefaults();
		setColumnsAsDefault();
		this.sortOrderElement = SortOrder.DESCENDING.getCode();
		this.sortColumnElement = "start_time";
	}
}
