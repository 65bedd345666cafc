/*
 * Report task for the expiring SSL certificates report; all inputs come from FutureDateReportTask,
 * and it supplies only the report identity and version.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

public class ExpiringSSLCertsReportTask extends FutureDateReportTask {

	private static final long serialVersionUID = 250487670247417207L;

	public ExpiringSSLCertsReportTask(TaskContainer project) {
		super(project);
		
	}

	@Override
	public Report getReport() {
		return(Reports.EXPIRING_SSL_CERTS);
	}

	@Override
	public String getVersion() {
		return("1.0");
	}

}
