/*
 * Names the job count summary report and its version; it overrides no input validation, expansion
 * or copying, so all of that comes from PastDateReportTask.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

public final class JobCountSumReportTask extends PastDateReportTask {
	private static final long serialVersionUID = -769147947920263932L;

	public JobCountSumReportTask(TaskContainer container) {
		super(container);
	}

	@Override
	public Report getReport() {
		return Reports.JOB_COUNT_SUMMARY;
	}

	@Override
	public String getVersion() {
		return "1.0";
	}
}
