/*
 * Search-page preferences for contacts, defaulting to an ascending sort by contact_email over the
 * inherited page-size defaults.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

public class AddressBookContactPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="addressBookContactPreferences";

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	public AddressBookContactPreferences(){
		loadDefaults();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		this.sortColumnElement="contact_email";
		// Replaces the descending order set by the parent.
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
	}
}
