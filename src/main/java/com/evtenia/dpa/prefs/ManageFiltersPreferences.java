/*
 * Holds the settings for the filter management view: a column list kept only as a list, defaulting
 * to the filter name and page columns, with the view sorted on the filter name.
 */
package com.evtenia.dpa.prefs;

import java.util.ArrayList;
import java.util.List;

public class ManageFiltersPreferences extends AbstractSearchPagePreferences
{
	/**
	 * Tag name for the xml element
	 * <i>manageFiltersPreferences</i>
	 */
	public static final String TAG_NAME = "manageFiltersPreferences";

	private static final String FILTER_NAME = "filter_name_lc";
	private static final String PAGE = "page_id";

	/**
	 * columns
	 */
	private List<String> columnsElement = null;

	/**
	 * Constructor
	 */
	public ManageFiltersPreferences()
	{
		super();
		loadDefaults();
	}

	public void setColumnsAsDefault()
	{
		this.columnsElement = new ArrayList<String>(2);
		this.columnsElement.add(FILTER_NAME);
		this.columnsElement.add(PAGE);
	}

	public List<String> getColumnsElementAsList()
	{
		return columnsElement;
	}

	public void setColumnsElementFromList(List<String> columnsElement)
	{
		this.columnsElement = columnsElement;
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	protected void loadDefaults()
	{
		super.loadDefaults();
		this.setColumnsAsDefault();
		// This is the same value as FILTER_NAME, so the default sort is on the first default
		// column. It is set after super.loadDefaults so that it overrides the base sort column.
		this.sortColumnElement = "filter_name_lc";
	}
}
