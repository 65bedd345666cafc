/*
 * Settings for the scheduled job history search page: the inherited search settings plus an
 * ordered list of column names. The list can be accessed as CSV or directly as a List, and both
 * views share one field. The constructor's loadDefaults applies the parent defaults, installs
 * eight default columns and sorts on start_time.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;

import java.util.ArrayList;
import java.util.List;

public class ScheduledJobHistoryPreferences
		extends AbstractSearchPagePreferences {

	public static final String	TAG_NAME = "scheduledJobHistoryPreferences";

	private List<String>			columnsElement = null;


	public ScheduledJobHistoryPreferences() {
		loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		setColumnsAsDefault();
		sortColumnElement = "start_time";
	}

	/**
	 * Always builds a new eight-entry list, so a reset never alters a list already returned by
	 * getColumnsElementAsList.
	 */
	public void setColumnsAsDefault() {
		columnsElement = new ArrayList<String>(8);
		columnsElement.add("job_id");
		columnsElement.add("proj_name");
		columnsElement.add("proj_folder");
		columnsElement.add("status");
		columnsElement.add("run_user");
		columnsElement.add("start_time");
		columnsElement.add("end_time");
		columnsElement.add("time_taken");
	}
	public List<String> getColumnsElementAsList() {
		return columnsElement;
	}

	public void setColumnsElementFromList(List<String> columns) {
		this.columnsElement = columns;
	}

	public String getColumnsElement() {
		return CollectionsUtilities.listToCSV(columnsElement);
	}

	public void setColumnsElement(String columns) {
		this.columnsElement = CollectionsUtilities.csvToList(columns, true);
	}
}
