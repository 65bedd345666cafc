/*
 * Search-page preferences for address books, defaulting to an ascending sort by book_name over the
 * inherited page defaults.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

public class AddressBookPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="addressBookPreferences";

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public AddressBookPreferences(){
		loadDefaults();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		this.sortColumnElement="book_name";
		// Replaces the descending order set by the parent.
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
	}
}
