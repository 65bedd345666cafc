/*
 * Search-page preferences that keep their visible columns as a list, read or written as CSV. Each
 * concrete subclass must supply its own default column set.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;

import java.util.List;

public abstract class AbstractSearchColumnsPreferences extends AbstractSearchPagePreferences {
	
	protected List<String> columnsElement=null;
	
	public AbstractSearchColumnsPreferences(){
		
	}
	
	public String getColumnsElement() {
		return CollectionsUtilities.listToCSV(this.columnsElement);
	}
	
	public void setColumnsElement(String columns) {
		this.columnsElement=CollectionsUtilities.csvToList(columns, true);
	}
	
	public List<String> getColumnsElementAsList() {
		return this.columnsElement;
	}
	
	public void setColumnsElementFromList(List<String> columnsElement) {
		this.columnsElement=columnsElement;
	}
	
	public abstract void setColumnsAsDefault();
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
	}
}
