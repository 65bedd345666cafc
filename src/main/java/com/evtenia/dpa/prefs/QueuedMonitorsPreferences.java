/*
 * Search page settings for queued monitors with one extra flag, autoRefreshElement. The field
 * starts false, but the constructor's loadDefaults sets it true after the inherited defaults. A
 * new instance therefore has it true.
 */
package com.evtenia.dpa.prefs;

public class QueuedMonitorsPreferences
		extends AbstractSearchPagePreferences {

	public static final String	TAG_NAME = "queuedMonitorsPreferences";
	
	private boolean autoRefreshElement = false;
	
	public QueuedMonitorsPreferences() {
		loadDefaults();
	}
	
	public String getTagName() {
		return TAG_NAME;
	}
	
	public boolean getAutoRefreshElement() {
		return autoRefreshElement;
	}
	
	public void setAutoRefreshElement(boolean autoRefresh) {
		this.autoRefreshElement = autoRefresh;
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		autoRefreshElement = true;
	}
}
