/*
 * Base for file-manager preferences. It adds a path element to the inherited sort settings. Its
 * defaults are no path and an ascending sort on the name column code.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.dpa.j2ee.forms.filemanager.SortColumn;

public abstract class AbstractFileManagerPreferences extends  AbstractSortPreferences{

	protected String pathElement=null;
	
	public AbstractFileManagerPreferences(){
		
	}
	
	
	public String getPathElement() {
		return pathElement;
	}
	
	public void setPathElement(String pathElement) {
		this.pathElement = pathElement;
	}
	
	protected void loadDefaults(){
		this.pathElement=null;
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
		this.sortColumnElement=SortColumn.NAME.getCode();
	}
}
