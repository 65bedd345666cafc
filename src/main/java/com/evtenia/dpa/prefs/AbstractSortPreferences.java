/*
 * Root of the preference beans: it holds the sort order code and the sort column name as plain
 * strings. Both are stored and returned without any check.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public abstract class AbstractSortPreferences extends AbstractXMLBean {

	protected String sortOrderElement=null;
	protected String sortColumnElement=null;
	
	public AbstractSortPreferences(){
	}
	
	public String getSortOrderElement() {
		return sortOrderElement;
	}
	
	public void setSortOrderElement(String sortOrder) {
		this.sortOrderElement=sortOrder;
	}
	
	public String getSortColumnElement() {
		return sortColumnElement;
	}
	
	public void setSortColumnElement(String sortColumn) {
		this.sortColumnElement=sortColumn;
	}
	
}
