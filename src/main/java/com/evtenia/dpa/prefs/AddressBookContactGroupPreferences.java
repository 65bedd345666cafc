/*
 * Search-page preferences for contact groups, defaulting to an ascending sort by group_name over
 * the inherited page-size defaults.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

public class AddressBookContactGroupPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="addressBookContactGroupPreferences";

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public AddressBookContactGroupPreferences(){
		loadDefaults();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		this.sortColumnElement="group_name";
		// Replaces the descending order set by the parent.
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
	}
}
