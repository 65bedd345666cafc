/*
 * IP filter search page settings using the inherited defaults unchanged. TAG_NAME is private, so
 * only getTagName exposes it.
 */
package com.evtenia.dpa.prefs;

public class SearchIPFilterPreferences extends AbstractSearchPagePreferences {

	private static final String	TAG_NAME = "searchIPFilterPreferences";
	
	public SearchIPFilterPreferences() {
		loadDefaults();
	}

	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
	}
}
