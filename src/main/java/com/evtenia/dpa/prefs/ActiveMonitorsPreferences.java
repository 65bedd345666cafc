/*
 * Search-page preferences for an active monitors view, with an auto-refresh flag added to the
 * inherited page and sort settings.
 */
package com.evtenia.dpa.prefs;

public class ActiveMonitorsPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="activeMonitorsPreferences";

	/**
	 * Starts false, but loadDefaults, run from the constructor, sets it to true.
	 */
	private boolean autoRefreshElement=false;
	
	public ActiveMonitorsPreferences(){
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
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
