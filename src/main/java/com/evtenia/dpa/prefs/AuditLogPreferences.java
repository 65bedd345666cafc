/*
 * Remembers which audit log page was last shown, starting at the global search page. It has no
 * sort or paging state.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.xmlbeans.AbstractXMLBean;

public class AuditLogPreferences extends AbstractXMLBean {
	
	public final static String TAG_NAME="auditLogPreferences";
	
	private String currentPage=null;
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public AuditLogPreferences(){
		this.currentPage="/logs/GlobalSearch.xhtml";
	}
	
	public String getCurrentPageElement() {
		return this.currentPage;
	}

	public void setCurrentPageElement(String o) {
		this.currentPage=o;
	}
}
