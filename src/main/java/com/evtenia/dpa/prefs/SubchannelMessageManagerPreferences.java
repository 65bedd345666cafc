/*
 * Search settings for the subchannel message manager under subchannelMessageManagerPreferences.
 * After the inherited defaults, the default sort is descending on created_on.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

public class SubchannelMessageManagerPreferences
		extends AbstractSearchPagePreferences{
	
	public static final String	TAG_NAME = "subchannelMessageManagerPreferences";
	
	public SubchannelMessageManagerPreferences() {
		loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		sortColumnElement = "created_on";
		sortOrderElement = SortOrder.DESCENDING.getCode();
	}
}
