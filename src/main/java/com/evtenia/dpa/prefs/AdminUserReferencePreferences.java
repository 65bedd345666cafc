/*
 * Search-page preferences that use only the inherited defaults: page size 20, descending order and
 * no sort column.
 */
package com.evtenia.dpa.prefs;

public class AdminUserReferencePreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="adminUserReferencePreferences";

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public AdminUserReferencePreferences(){
		loadDefaults();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
	}
}
