/*
 * Configures the secure-mail activity report, adding a row limit and a status list to the inputs
 * PastDateReportTask already handles. Each input hook calls its superclass version first and then
 * handles the two extra attributes, so the inherited inputs are validated, expanded and applied
 * alongside them.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.SecureMailActivityReport;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public class SecureMailActivityReportTask extends PastDateReportTask {
	private static final long serialVersionUID = 8950183402381426845L;
	public static final String ATTR_MAX_ROWS="maxRows";
	public static final String ATTR_STATUS="status";
	private String maxRowsAttribute=null;
	private String statusAttribute=null;
	/**
	 * Stays 0 unless maxRows is given. At 0, setInputs leaves the report's own row limit
	 * untouched.
	 */
	private int maxRows=0;
	private String[] status=null;
	
	public SecureMailActivityReportTask(TaskContainer container) {
		super(container);
		// Default status list for when no status attribute is set. It goes through the same
		// validation and expansion as a value the user supplies.
		this.statusAttribute="DR, AC, IN, RE, DE, DN";
	}
	
	public String getMaxRowsAttribute() {
		return(maxRowsAttribute);
	}
	
	public void setMaxRowsAttribute(String maxRowsAttribute) {
		this.maxRowsAttribute=maxRowsAttribute;
	}
	
	public String getStatusAttribute() {
		return(statusAttribute);
	}
	
	public void setStatusAttribute(String statusAttribute) {
		this.statusAttribute=statusAttribute;
	}

	public String getVersion() {
		return("1.0");
	}

	public Report getReport() {
		return(Reports.SECURE_MAIL_ACTIVITY);
	}

	public void validateInputs(List<Message> messages) {
		super.validateInputs(messages);
		ProjectUtilities.validateIntTooLow(this, this.getTagName(), ATTR_MAX_ROWS, 
				maxRowsAttribute, false, 0, messages);
		ProjectUtilities.validateStringArray(this, this.getTagName(), ATTR_STATUS, 
				statusAttribute, true, messages);
	}

	public void expandInputs() throws ExecutionException {
		super.expandInputs();
		if(maxRowsAttribute!=null)
			this.maxRows=ProjectUtilities.internalValidateIntTooLow(this, 
					getTagName(), ATTR_MAX_ROWS, maxRowsAttribute, 0);
		// Unlike maxRows, status is expanded every time, relying on the constructor default when
		// no attribute was set.
		this.status=ProjectUtilities.internalValidateStringArray(
				this, getTagName(), ATTR_STATUS, statusAttribute, true);
	}

	public void setInputs(ReportDefinition definition) {
		super.setInputs(definition);
		// The cast expects the factory to return a SecureMailActivityReport for this task's
		// report. Statuses are passed on every run, while the row limit is passed only when
		// positive.
		SecureMailActivityReport report=(SecureMailActivityReport)definition;
		if(maxRows>0)
			report.setMaxRows(maxRows);
		report.setStatuses(status);
	}	
}
