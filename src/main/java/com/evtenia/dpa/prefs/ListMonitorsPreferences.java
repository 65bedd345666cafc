package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.data.db.monitors.MonitorDAO;

public class ListMonitorsPreferences extends AbstractSearchColumnsPreferences
{
	/**
	 * Tag name for the xml element
	 * <i>listMonitorsPreferences</i>
	 */
	public static final String TAG_NAME = "listMonitorsPreferences";

	/**
	 * Constructor
	 */
	public ListMonitorsPreferences()
	{
		super();
		loadDefaults();
	}

	/**
	 * Get the tag name of the <code>ListMonitorsPreferences</code> to be used
	 * in the preference xml file
	 */
	public String getTagName()
	{
		return TAG_NAME;
	}
	
	@Deprecated
	public String getTabElement()
	{
		// Always null, since the tab is no longer kept.
		return null;
	}

	/**
	 * The tab is no longer stored; the value is ignored
	 */
	public void setTabElement( String aTabElement )
	{
	}
	
	/**
	 * Set the columns as default values
	 */
	public void setColumnsAsDefault()
	{
		this.columnsElement = MonitorDAO.getDefaultColumns();
	}

	/**
	 * Load the default values
	 */
	protected void loadDefaults()
	{
		super.loadDefaults();
		this.sortColumnElement = "monitor_name";
		this.sortOrderElement = SortOrder.ASCENDING.getCode();

		// Columns are set after the sort settings; the order does not matter because they write
		// different fields.
		this.setColumnsAsDefault();
	}
}
