/*
 * Column preferences that sort ascending by the expression lower(addon_name); the tag name is
 * returned as a literal.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

public class CloudConnectorPreferences extends AbstractSearchColumnsPreferences {
	
	@Override
	public String getTagName() {
		return "cloudConnectorPreferences";
	}

	public CloudConnectorPreferences() {
		loadDefaults();
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		sortOrderElement=SortOrder.ASCENDING.getCode();
		sortColumnElement="lower(addon_name)";
	}

	@Override
	public void setColumnsAsDefault() {
		
	}
}
