/*
 * Search settings for submitted secure forms, stored under secureFormSubmittedPreferences. After
 * the inherited defaults, the default sort is descending on submitted_on.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

public class SecureFormsSubmittedPreferences
		extends AbstractSearchPagePreferences {

	public static final String	TAG_NAME = "secureFormSubmittedPreferences";

	public SecureFormsSubmittedPreferences() {
		loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		sortColumnElement = "submitted_on";
		sortOrderElement = SortOrder.DESCENDING.getCode();
	}
}
