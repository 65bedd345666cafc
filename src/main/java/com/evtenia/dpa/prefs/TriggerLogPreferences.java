/*
 * Trigger log page settings under triggerLogPreferences. A new instance has a page size of 20 and
 * eight default columns, and sorts descending on start_time.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;

public class TriggerLogPreferences extends AbstractLogPreferences {

	public static final String TAG_NAME = "triggerLogPreferences";
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	public TriggerLogPreferences() {
		loadDefaults();
	}
	
	@Override
	public void setColumnsAsDefault() {
		// Replaces the inherited columns field with a new list, leaving any list handed out
		// earlier unchanged.
		this.columns = new ArrayList<String>(8);
		this.columns.add("trg_name");
		this.columns.add("service");
		this.columns.add("trg_event_id");
		this.columns.add("event_type_id");
		this.columns.add("status");
		this.columns.add("start_time");
		this.columns.add("end_time");
		this.columns.add("time_taken");
	}

	@Override
	protected void loadDefaults() {
		// Sets these four defaults itself, without calling super.loadDefaults.
		this.pageSizeElement = 20;
		setColumnsAsDefault();
		this.sortOrderElement = SortOrder.DESCENDING.getCode();
		this.sortColumnElement = "start_time";
	}

}
