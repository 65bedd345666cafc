package com.evtenia.dpa.prefs;

public class AutoBlackListExemptionsPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="autoBlackListExemptionsPreferences";

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public AutoBlackListExemptionsPreferences(){
		loadDefaults();
	}

	@Override
	protected void loadDefaults() {
		// Only the inherited page defaults apply, with no sort column.
		super.loadDefaults();
	}
}
