/*
 * Partner search page settings, made of the inherited search defaults with the sort column set to
 * partner_name_lc.
 */
package com.evtenia.dpa.prefs;

public class PartnerPreferences extends AbstractSearchPagePreferences {

	private static final String PARTNER_NAME = "partner_name_lc";		
	public static final String	TAG_NAME = "partnerPreferences";

	public PartnerPreferences() {
		loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		sortColumnElement = PARTNER_NAME;
	}
}
