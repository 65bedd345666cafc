/*
 * Column preferences for agents, defaulting to an ascending sort by agent_name over four columns.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.SortOrder;

import java.util.ArrayList;

public class AgentManagerPreferences extends AbstractSearchColumnsPreferences {

	public final static String TAG_NAME="agentManagerPreferences";

	public AgentManagerPreferences(){
		loadDefaults();
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		this.setColumnsAsDefault();
		this.sortOrderElement=SortOrder.ASCENDING.getCode();
		this.sortColumnElement="agent_name";
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Override
	public void setColumnsAsDefault() {
		// Unlike the agent group view, status is among the default columns here.
		this.columnsElement=new ArrayList<String>(4);
		this.columnsElement.add("agent_name");
		this.columnsElement.add("description");
		this.columnsElement.add("status");
		this.columnsElement.add("domain_id");		
	}
}
