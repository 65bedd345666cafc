/*
 * Queued jobs search page settings under queuedJobsPreferences, using the inherited defaults
 * unchanged.
 */
package com.evtenia.dpa.prefs;

public class QueuedJobsPreferences extends AbstractSearchPagePreferences{

	public static final String	TAG_NAME = "queuedJobsPreferences";
	
	public QueuedJobsPreferences() {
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
