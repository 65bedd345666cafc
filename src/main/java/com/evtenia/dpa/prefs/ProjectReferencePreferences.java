/*
 * Search page settings for project references under projectReferencePreferences. loadDefaults adds
 * nothing to the inherited defaults.
 */
package com.evtenia.dpa.prefs;

public class ProjectReferencePreferences extends AbstractSearchPagePreferences{
	public static final String	TAG_NAME = "projectReferencePreferences";
	
	public ProjectReferencePreferences() {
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
