/*
 * Report task for the expiring OpenPGP keys report; all inputs come from FutureDateReportTask, and
 * it supplies only the report identity and version.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

public class ExpiringOpenPGPKeysReportTask extends FutureDateReportTask {

	private static final long serialVersionUID = 6911968096950237210L;

	public ExpiringOpenPGPKeysReportTask(TaskContainer project) {
		super(project);
		
	}

	@Override
	public Report getReport() {
		return(Reports.EXPIRING_OPEN_PGP_KEYS);
	}

	@Override
	public String getVersion() {
		return("1.0");
	}

}
