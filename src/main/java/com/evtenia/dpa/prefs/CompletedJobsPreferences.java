/*
 * Search-page preferences for completed jobs, with their own column list exchanged as CSV or as a
 * list, plus a deprecated tab value. Defaults keep the inherited page size and descending order
 * and add a start_time sort.
 */
package com.evtenia.dpa.prefs;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.ga.core.domain.DomainAPI;

import java.util.ArrayList;
import java.util.List;

public class CompletedJobsPreferences extends AbstractSearchPagePreferences {

	public final static String TAG_NAME="completedJobsPreferences";

	/**
	 * Declared here rather than inherited, so this class does not extend the shared column base.
	 */
	private List<String> columnsElement=null;
	
	@Deprecated	
	private String tabElement=null;
	
	public CompletedJobsPreferences(){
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
	public void setTabElement(String tab) {
		this.tabElement=tab;
	}
	
	public String getColumnsElement() {
		return CollectionsUtilities.listToCSV(this.columnsElement);
	}
	
	public void setColumnsElement(String columns) {
		this.columnsElement=CollectionsUtilities.csvToList(columns, true);
	}
	
	public List<String> getColumnsElementAsList() {
		return this.columnsElement;
	}
	
	public void setColumnsElementFromList(List<String> columnsElement) {
		this.columnsElement=columnsElement;
	}
	
	public void setColumnsAsDefault(){
		// Nine fixed columns, plus domain_id when DomainAPI reports a multi-domain environment.
		// The default therefore depends on that state at the time this runs.
		this.columnsElement=new ArrayList<String>(9);
		this.columnsElement.add("job_id");
		this.columnsElement.add("proj_name");
		this.columnsElement.add("proj_folder");
		this.columnsElement.add("status");
		this.columnsElement.add("run_user");
		this.columnsElement.add("start_time");
		this.columnsElement.add("end_time");
		this.columnsElement.add("time_taken");
		this.columnsElement.add("submit_src");
		
		if(DomainAPI.isMultiDomainEnvironment()){
			this.columnsElement.add("domain_id");
		}
	}
	
	@Override
	protected void loadDefaults() {
		super.loadDefaults();
		// Columns are rebuilt after the page defaults; start_time pairs with the descending order
		// set there.
		this.setColumnsAsDefault();
		this.sortColumnElement="start_time";
	}
}
