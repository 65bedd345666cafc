/*
 * Settings for the secure forms manager search page under secureFormsManagerPreferences.
 * loadDefaults applies the parent defaults, installs seven default columns and sorts ascending on
 * sf_name_lc.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;

public class SecureFormsManagerPreferences
		extends AbstractSearchColumnsPreferences {

	public static final String	TAG_NAME = "secureFormsManagerPreferences";

	public SecureFormsManagerPreferences() {
		loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Creates a new list on each call, replacing the columns rather than changing a list already
	 * handed out.
	 */
	@Override
	public void setColumnsAsDefault() {
		columnsElement = new ArrayList<String>();
		columnsElement.add("sf_name");
		columnsElement.add("sf_desc");
		columnsElement.add("project");
		columnsElement.add("run_user");
		columnsElement.add("status");
		columnsElement.add("public_access");
		columnsElement.add("modified_on");
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		setColumnsAsDefault();
		sortColumnElement = "sf_name_lc";
		sortOrderElement = SortOrder.ASCENDING.getCode();
	}
}
