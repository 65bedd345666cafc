/*
 * Scheduled jobs search page settings under scheduledJobsPreferences. After the parent defaults,
 * loadDefaults sorts ascending on schedule_name and takes its columns from
 * ScheduledJobDAO.getDefaultColumns. The deprecated tabElement is only stored and returned, and
 * starts as null.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.data.db.scheduler.ScheduledJobDAO;

public class ScheduledJobsPreferences
		extends AbstractSearchColumnsPreferences {
	
	public static final String	TAG_NAME = "scheduledJobsPreferences";
	
	@Deprecated
	private String tabElement = null;
	
	public ScheduledJobsPreferences() {
		loadDefaults();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Deprecated
	public String getTabElement() {
		return tabElement;
	}
	
	@Deprecated
	public void setTabElement(String selectedTab) {
		this.tabElement = selectedTab;
	}

	@Override
	public void setColumnsAsDefault() {
		columnsElement = ScheduledJobDAO.getDefaultColumns();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		sortColumnElement = "schedule_name";
		sortOrderElement = SortOrder.ASCENDING.getCode();
		setColumnsAsDefault();
	}
}
