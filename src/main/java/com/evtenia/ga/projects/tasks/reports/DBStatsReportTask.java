/*
 * Report task for the database statistics report, which takes no inputs; validation, expansion and
 * input copying all do nothing, and only the report identity and version are supplied.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public final class DBStatsReportTask extends ReportTask {

	private static final long serialVersionUID = 5736791077022019076L;

	public DBStatsReportTask(TaskContainer project) {
		super(project);
	}

	@Override
	public Report getReport() {
		
		return(Reports.DATABASE_STATS);
	}

	/**
	 * There are no attributes, so nothing is added to messages.
	 */
	@Override
	public void validateInputs(List<Message> messages) {
		
	}

	@Override
	public void expandInputs() throws ExecutionException {
		
	}

	@Override
	public void setInputs(ReportDefinition def) {
		
	}

	@Override
	public String getVersion() {
		
		return("1.0");
	}

}
