package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.core.triggers.TriggerColumn;

import java.util.ArrayList;

/**
 * Preference class relative to the Triggers Dashboard. It saves the selected
 * columns, sort column and sort order to be used later on. It also retrieves
 * the default values as well
 * 
 * 
 */
public class ListTriggersPreferences extends AbstractSearchColumnsPreferences
{
	public static final String TAG_NAME = "listTriggersPreferences";

	/**
	 * Constructor
	 */
	public ListTriggersPreferences()
	{
		super();
		loadDefaults();
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public void setColumnsAsDefault()
	{
		// Builds a fresh list each call, taking the column ids from TriggerColumn.
		this.columnsElement = new ArrayList<String>();
		this.columnsElement.add(TriggerColumn.NAME.getId());
		this.columnsElement.add(TriggerColumn.EVENT_TYPE.getId());
		this.columnsElement.add(TriggerColumn.DESCRIPTION.getId());
		this.columnsElement.add(TriggerColumn.CONDITIONS.getId());
		this.columnsElement.add(TriggerColumn.TRIGGER_ACTION.getId());
	}

	/**
	 * Load the default sort column, sort order and columns
	 */
	protected void loadDefaults()
	{
		super.loadDefaults();
		// Sorts by the same id as the first default column.
		this.sortColumnElement = TriggerColumn.NAME.getId();
		this.sortOrderElement = SortOrder.ASCENDING.getCode();
		this.setColumnsAsDefault();
	}
}
