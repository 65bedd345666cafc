/*
 * Sort settings for the project list under projectListPreferences. A new instance sorts ascending
 * by the label of ProjectListForm.SortColumn.NAME. This private loadDefaults calls no parent
 * defaults.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;
import com.evtenia.ga.ui.admin.projects.explorer.ProjectListForm;

public class ProjectListPreferences extends AbstractSortPreferences {

	public static final	String	TAG_NAME = "projectListPreferences";

	public ProjectListPreferences() {
		loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	private void loadDefaults() {
		sortOrderElement = SortOrder.ASCENDING.getCode();
		sortColumnElement = ProjectListForm.SortColumn.NAME.getLabel();
	}
}
