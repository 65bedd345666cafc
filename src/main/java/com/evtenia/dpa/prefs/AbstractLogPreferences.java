/*
 * Search-page preferences that hold the chosen log columns as a list. The columns are read and
 * written as CSV through the columns element accessors, or directly as a list.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractLogPreferences extends AbstractSearchPagePreferences {
	
	protected List<String> columns=null;
	
	public AbstractLogPreferences(){
	}
	
	public void setColumnsElement(String columns) {
		this.columns=CollectionsUtilities.csvToList(columns, true);
	}
	
	public String getColumnsElement() {
		return CollectionsUtilities.listToCSV(this.columns);
	}
	
	public List<String> getColumnsList(){
		return this.columns;
	}
	
	public void setColumnsList(List<String> columns){
		this.columns=columns;
	}
	
	/**
	 * Replaces any current list with six generic log columns; subclasses override this to show
	 * other columns.
	 */
	public void setColumnsAsDefault() {
		this.columns=new ArrayList<String>(6);
		this.columns.add("start_time");
		this.columns.add("time_taken");
		this.columns.add("command");
		this.columns.add("severity");
		this.columns.add("user_name");
		this.columns.add("remarks");
	}
	
	@Override
	protected void loadDefaults() {
		// Page-size and descending-order defaults run first, then columns and the start_time sort
		// are set on top of them.
		super.loadDefaults();
		// Dispatches to a subclass override if one exists, so an override's list becomes the
		// default.
		this.setColumnsAsDefault();
		this.sortColumnElement="start_time";
	}
}
