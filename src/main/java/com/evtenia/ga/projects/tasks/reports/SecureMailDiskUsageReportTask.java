/*
 * Configures the secure-mail disk usage report, whose only input is an optional row limit. The
 * limit is checked against a lower bound of 0 during validation and parsed in expandInputs only
 * when given. setInputs applies it only when it ends up above 0, so an absent or zero value keeps
 * the report's default.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.SecureMailDiskUsageReport;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public class SecureMailDiskUsageReportTask extends ReportTask {
	private static final long serialVersionUID = -4042885795582405938L;
	public static final String ATTR_MAX_ROWS="maxRows";
	private String maxRowsAttribute=null;
	private int maxRows=0;
	
	public SecureMailDiskUsageReportTask(TaskContainer parent) {
		super(parent);
	}
	
	public String getMaxRowsAttribute() {
		return(maxRowsAttribute);
	}
	
	public void setMaxRowsAttribute(String maxRowsAttribute) {
		this.maxRowsAttribute=maxRowsAttribute;
	}

	public String getVersion() {
		return("1.0");
	}

	public Report getReport() {
		return(Reports.SECURE_MAIL_DISK_USAGE);
	}

	/**
	 * There is no superclass call, because ReportTask declares these hooks abstract.
	 */
	public void validateInputs(List<Message> messages) {
		ProjectUtilities.validateIntTooLow(this, this.getTagName(), ATTR_MAX_ROWS, 
				maxRowsAttribute, false, 0, messages);
	}

	public void expandInputs() throws ExecutionException {
		if(maxRowsAttribute!=null)
			this.maxRows=ProjectUtilities.internalValidateIntTooLow(this, 
					getTagName(), ATTR_MAX_ROWS, maxRowsAttribute, 0);
	}

	public void setInputs(ReportDefinition definition) {
		SecureMailDiskUsageReport report=(SecureMailDiskUsageReport)definition;
		if(maxRows>0)
			report.setMaxRows(maxRows);
	}
}
