/*
 * Past-date report task that only selects the product usage report; all date handling and
 * execution are inherited.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

public class ProductUsageReportTask extends PastDateReportTask {

	private static final long serialVersionUID = -1468559732809991158L;

	public ProductUsageReportTask(TaskContainer parent) {
		super(parent);
	}

	@Override
	public Report getReport() {
		// This constant decides which report definition the inherited report machinery runs.
		return Reports.PRODUCT_USAGE;
	}

	public String getVersion() {
		
		return "1.0";
	}

}
