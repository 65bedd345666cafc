/*
 * Search-page preferences for an active jobs view, with an auto-refresh flag added to the
 * inherited page and sort settings.
 */
package com.evtenia.dpa.prefs;

public class ActiveJobsPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="activeJobsPreferences";

	/**
	 * Starts false, but loadDefaults, run by the constructor, turns it on.
	 */
	private boolean autoRefreshElement=false;
	
	@Override
	public String getTagName() {
		return TAG_NAME;
		
	}
	
	public ActiveJobsPreferences(){
		loadDefaults();
	}

	public boolean getAutoRefreshElement() {
		return this.autoRefreshElement;		
	}
	
	public void setAutoRefreshElement(boolean autoRefresh) {
		this.autoRefreshElement=autoRefresh;
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		this.autoRefreshElement=true;
	}
}
