/*
 * Search page settings for file templates, stored under pesitFileTemplatePreferences. The
 * constructor runs loadDefaults. That applies the parent defaults first, then sorts ascending on
 * file_tmp_name_lc and installs the nine default columns.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class PesitFileTemplatePreferences extends AbstractSearchColumnsPreferences {

	public static final	String	TAG_NAME = "pesitFileTemplatePreferences";

	public PesitFileTemplatePreferences() {
		loadDefaults();
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	@Override
	public void setColumnsAsDefault() {
		columnsElement = createDefaultColumns();
	}

	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		sortColumnElement = "file_tmp_name_lc";	
		sortOrderElement = SortOrder.ASCENDING.getCode();
		setColumnsAsDefault();
	}


	/**
	 * Builds a new list on each call, so resetting the columns never alters a list that was handed
	 * out earlier.
	 */
	private List<String> createDefaultColumns(){
		List<String> list = new ArrayList<String>();
		list.add("file_tmp_name");
		list.add("domain_id");
		list.add("file_tmp_desc");
		list.add("transfer_type");
		list.add("file_path");
		list.add("created_on");
		list.add("created_by");
		list.add("modified_on");
		list.add("modified_by");
		return list;
	}

}
