/*
 * Settings for the project execution history search page: the inherited search settings plus an
 * ordered list of visible column names. The list can be read and written as CSV through
 * getColumnsElement and setColumnsElement, or directly as a List, and both views share one field.
 * loadDefaults, run by the constructor, installs eight default columns and sorts on start_time.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;

import java.util.ArrayList;
import java.util.List;

public class ProjectExecutionHistoryPreferences
		extends AbstractSearchPagePreferences {
	
	public static final String	TAG_NAME = "projectExecutionHistoryPreferences";

	private List<String>			columnsElement = null;

	public ProjectExecutionHistoryPreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public List<String> getColumnsElementAsList() {
		return columnsElement;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to that list change these settings.
	 */
	public void setColumnsElementFromList(List<String> columns) {
		this.columnsElement = columns;
	}
	
	/**
	 * Builds a new list each time, leaving any list handed out earlier unchanged.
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

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		setColumnsAsDefault();
		sortColumnElement = "start_time";
	}

	public String getColumnsElement() {
		return CollectionsUtilities.listToCSV(columnsElement);
	}

	public void setColumnsElement(String csv) {
		this.columnsElement = CollectionsUtilities.csvToList(csv, true);
	}
}
