/*
 * Column preferences for agent groups, defaulting to an ascending sort by group_name over the
 * group_name, description and domain_id columns. The getter rewrites a status sort as it reads it.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;

public class AgentGroupManagerPreferences extends AbstractSearchColumnsPreferences {

	public final static String TAG_NAME="agentGroupManagerPreferences";

	public AgentGroupManagerPreferences(){
		loadDefaults();
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		this.setColumnsAsDefault();
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
		this.sortColumnElement="group_name";
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Override
	public String getSortColumnElement() {
		// Expects a non-null sort column, since the next line calls equalsIgnoreCase on it.
		this.sortColumnElement=super.getSortColumnElement();
		
		// A status sort in any letter case becomes ascending group_name. Both fields are
		// overwritten, so later reads of the sort order also see ascending.
		if(this.sortColumnElement.equalsIgnoreCase("status")){
			this.sortColumnElement = "group_name";
			this.sortOrderElement = SortOrder.ASCENDING.getCode();
		}

		return this.sortColumnElement ;
	}
	
	@Override
	public void setColumnsAsDefault() {
		// Capacity 4 leaves room for one more column than the three added.
		this.columnsElement=new ArrayList<String>(4);
		this.columnsElement.add("group_name");
		this.columnsElement.add("description");
		this.columnsElement.add("domain_id");		
	}
}
