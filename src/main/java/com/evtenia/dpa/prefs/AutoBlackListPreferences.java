package com.evtenia.dpa.prefs;

public class AutoBlackListPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="autoBlackListPreferences";

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public AutoBlackListPreferences(){
		loadDefaults();
	}

	@Override
	protected void loadDefaults() {
		// Only the inherited defaults apply; the sort column stays null.
		super.loadDefaults();
	}
}
