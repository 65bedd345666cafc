/*
 * Repeatable queued jobs search page settings under repeatableQueuedJobsPreferences, relying
 * entirely on the inherited defaults.
 */
package com.evtenia.dpa.prefs;

public class RepeatableQueuedJobsPreferences
		extends AbstractSearchPagePreferences {
	
	public static final String	TAG_NAME = "repeatableQueuedJobsPreferences";

	public RepeatableQueuedJobsPreferences() {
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
