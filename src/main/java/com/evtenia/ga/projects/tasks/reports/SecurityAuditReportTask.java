/*
 * Runs the security audit report using only the shared report attributes: file, existing-file
 * policy, output variable, title and orientation.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public final class SecurityAuditReportTask extends ReportTask {
	private static final long serialVersionUID = -6858573441497578259L;
	
	public SecurityAuditReportTask(TaskContainer container) {
		super(container);
	}
	
	public String getVersion() {
		return("1.0");
	}

	@Override
	public Report getReport() {
		return(Reports.SECURITY_AUDIT);
	}

	/**
	 * Empty bodies satisfy ReportTask's abstract hooks. Apart from title and orientation, the
	 * definition is rendered as the factory supplies it.
	 */
	@Override
	public void validateInputs(List<Message> messages) {

	}

	@Override
	public void expandInputs() throws ExecutionException {

	}

	@Override
	public void setInputs(ReportDefinition definition) {

	}

}
