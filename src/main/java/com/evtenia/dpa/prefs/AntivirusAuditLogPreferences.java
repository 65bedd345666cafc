/*
 * Log preferences for content-scan audit entries, stored under the contentScanAuditLogPreferences
 * tag. The six generic log columns are replaced by seven scan-specific ones.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;

public class AntivirusAuditLogPreferences extends AbstractLogPreferences {

	public final static String TAG_NAME="contentScanAuditLogPreferences";
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public AntivirusAuditLogPreferences(){
		loadDefaults();
	}
	
	@Override
	public void setColumnsAsDefault() {
		// Reached through the parent's loadDefaults, so this list, not the generic one, becomes
		// the default.
		this.columns=new ArrayList<String>(7);
		this.columns.add("event_id");
		this.columns.add("status");
		this.columns.add("start_time");
		this.columns.add("time_taken");
		this.columns.add("service");
		this.columns.add("file_name");
		this.columns.add("remarks");
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		// Restates the descending start_time sort that the parent defaults already apply.
		this.sortOrderElement=SortOrder.DESCENDING.getCode();
		this.sortColumnElement="start_time";
	}
}
