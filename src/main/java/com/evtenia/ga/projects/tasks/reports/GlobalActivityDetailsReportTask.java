/*
 * Configures the global activity details report from string attributes, such as those set through
 * the setters. The constructor gives the module attribute a default list of module codes.
 * expandInputs turns the raw attributes into the typed module, row-limit, search and user values,
 * and setInputs then copies those values into a GlobalActivityDetailsReport. expandInputs must
 * therefore run before setInputs, or null modules and the default values are passed on.
 * validateInputs checks only the raw strings, adding messages to the caller's list.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.GlobalActivityDetailsReport;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public final class GlobalActivityDetailsReportTask extends PastDateReportTask {
	private static final long serialVersionUID = -2901595497303034685L;

	public static final String ATTR_MODULE = "module";
	public static final String ATTR_MAX_ROWS = "maxRows";
	public static final String ATTR_SEARCH_TERM = "searchTerm";
	public static final String ATTR_USER = "user";

	/**
	 * Raw attribute text as configured; these are converted only in expandInputs.
	 */
	private String moduleAttribute = null;
	private String maxRowsAttribute = null;
	private String searchTermAttribute = null;
	private String userAttribute = null;

	/**
	 * Expanded values. They keep these defaults until expandInputs replaces them, and the row
	 * limit of 0 means no limit is sent.
	 */
	private String[] modules = null;
	private int maxRows = 0;
	private String searchTerm = "";
	private String user = "";

	public GlobalActivityDetailsReportTask(TaskContainer container) {
		super(container);
		// Joins the codes of all fourteen listed modules into one comma-separated value, so a task
		// whose module attribute is never set reports on every one of them.
		moduleAttribute = StringUtilities.stringArrayToCSV(new String[] { GlobalIndexModule.AS2.getCode(),
				GlobalIndexModule.AS4.getCode(), GlobalIndexModule.FTP.getCode(), GlobalIndexModule.FTPS.getCode(),
				GlobalIndexModule.GODRIVE.getCode(), GlobalIndexModule.GOFAST.getCode(),
				GlobalIndexModule.PROJECTS.getCode(), GlobalIndexModule.SECUREFOLDERS.getCode(),
				GlobalIndexModule.SECUREFORMS.getCode(), GlobalIndexModule.SECUREMAIL.getCode(),
				GlobalIndexModule.SFTP.getCode(), GlobalIndexModule.TRIGGERS.getCode(), 
				GlobalIndexModule.SERVICE_LEVEL_AGREEMENTS.getCode(), GlobalIndexModule.ANTIVIRUS.getCode()});
	}

	public String getModuleAttribute() {
		return moduleAttribute;
	}

	public void setModuleAttribute(String modulesAttribute) {
		this.moduleAttribute = modulesAttribute;
	}

	public String getMaxRowsAttribute() {
		return maxRowsAttribute;
	}

	public void setMaxRowsAttribute(String maxRowsAttribute) {
		this.maxRowsAttribute = maxRowsAttribute;
	}

	public String getSearchTermAttribute() {
		return searchTermAttribute;
	}

	public void setSearchTermAttribute(String searchTermAttribute) {
		this.searchTermAttribute = searchTermAttribute;
	}

	public String getUserAttribute() {
		return userAttribute;
	}

	public void setUserAttribute(String userAttribute) {
		this.userAttribute = userAttribute;
	}

	@Override
	public Report getReport() {
		return Reports.GLOBAL_ACTIVITY_DETAILS;
	}

	@Override
	public void setInputs(ReportDefinition rd) {
		super.setInputs(rd);
		// The cast throws ClassCastException if a definition of another report type is passed.
		GlobalActivityDetailsReport dr = (GlobalActivityDetailsReport) rd;

		dr.setModules(this.modules);
		
		// A limit of 0 leaves the definition's own maximum untouched; a limit of 500, for example,
		// calls setMaxRows(500).
		if(this.maxRows > 0)
			dr.setMaxRows(this.maxRows);
		
		dr.setSearchTerm(this.searchTerm);
		dr.setUser(this.user);
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	@Override
	public void expandInputs() throws ExecutionException {
		super.expandInputs();
		
		// The module attribute is expanded unconditionally because the constructor always gives it
		// a value; the other three are expanded only when set, so unset ones keep 0 or the empty
		// string.
		this.modules = ProjectUtilities.internalValidateStringArray(this, this.getTagName(), ATTR_MODULE, moduleAttribute, true);
		
		if(this.maxRowsAttribute != null)
			this.maxRows = ProjectUtilities.internalValidateIntTooLow(this, this.getTagName(), ATTR_MAX_ROWS, this.maxRowsAttribute, 0);
		if(this.searchTermAttribute != null)
			this.searchTerm = ProjectUtilities.internalValidateString(this, this.getTagName(), ATTR_SEARCH_TERM, this.searchTermAttribute, true);
		if(this.userAttribute != null)
			this.user = ProjectUtilities.internalValidateString(this, this.getTagName(), ATTR_USER, this.userAttribute, true);
	}

	@Override
	public void validateInputs(List<Message> list) {
		super.validateInputs(list);
		
		// Unlike the other attributes, module is checked with the true flag where the other three
		// pass false.
		ProjectUtilities.validateStringArray(this, this.getTagName(), ATTR_MODULE, this.moduleAttribute, true, list);
		ProjectUtilities.validateIntTooLow(this, this.getTagName(), ATTR_MAX_ROWS, this.maxRowsAttribute, false, 0, list);
		ProjectUtilities.validateString(this, this.getTagName(), ATTR_SEARCH_TERM, this.searchTermAttribute, false, false, list);
		ProjectUtilities.validateString(this, this.getTagName(), ATTR_USER, this.userAttribute, false, false, list);
	}
}
