/*
 * Column preferences for an admin log view, defaulting to newest-first by created_on with the
 * column list supplied by AdminLogDAO. A deprecated tab value is still kept, with plain accessors.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.data.db.adminlog.AdminLogDAO;

public class AdminLogPreferences extends AbstractSearchColumnsPreferences {

	public final static String TAG_NAME="adminLogPreferences";
	
	@Deprecated	
	private String tabElement=null;
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public AdminLogPreferences(){
		loadDefaults();
	}
	
	@Deprecated	
	public String getTabElement() {
		return tabElement;
	}
	
	@Deprecated	
	public void setTabElement(String tab) {
		this.tabElement=tab;
	}
	
	@Override
	public void setColumnsAsDefault() {
		this.columnsElement = AdminLogDAO.getDefaultColumns();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		this.sortColumnElement="created_on";
		// Restates the descending order the page defaults already set.
		this.sortOrderElement=SortOrder.DESCENDING.getCode();
		// Columns come after the sort settings; the parent defaults never fill them.
		this.setColumnsAsDefault();
	}
}
