/*
 * Search-page preferences for API keys, defaulting to an ascending sort by api_key_name over the
 * inherited page defaults.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

public class AdminUserAPIKeyPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="adminUserAPIKeyPreferences";

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public AdminUserAPIKeyPreferences(){
		loadDefaults();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		this.sortColumnElement="api_key_name";
		// Replaces the inherited descending order.
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
	}
}
