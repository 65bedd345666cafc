/*
 * Configures the GoDrive disk usage report, whose one option is a row limit given as text.
 * expandInputs parses that text into maxRows, and setInputs then copies a positive value into the
 * GoDriveDiskUsageReport. The three overrides do not call the superclass versions, so only the row
 * limit is handled here.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.GoDriveDiskUsageReport;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public final class GoDriveDiskUsageReportTask extends ReportTask {
	private static final long serialVersionUID = -8958918901486866890L;
	
	public static final String ATTR_MAX_ROWS = "maxRows";

	private String maxRowsAttribute = null;
	
	private int maxRows = 0;

	public GoDriveDiskUsageReportTask(TaskContainer container) {
		super(container);
	}

	public String getMaxRowsAttribute() {
		return maxRowsAttribute;
	}

	public void setMaxRowsAttribute(String maxRowsAttribute) {
		this.maxRowsAttribute = maxRowsAttribute;
	}

	@Override
	public Report getReport() {
		return Reports.GODRIVE_DISK_USAGE;
	}

	@Override
	public void validateInputs(List<Message> list) {
		// The row-limit check passes false and a low bound of 0, and it adds messages to the
		// caller's list.
		ProjectUtilities.validateIntTooLow(this, this.getTagName(), ATTR_MAX_ROWS, this.maxRowsAttribute, false, 0, list);
	}

	@Override
	public void expandInputs() throws ExecutionException {
		// Without a row-limit attribute, maxRows stays 0.
		if(this.maxRowsAttribute != null)
			this.maxRows = ProjectUtilities.internalValidateIntTooLow(this, this.getTagName(), ATTR_MAX_ROWS, maxRowsAttribute, 0);
	}

	@Override
	public void setInputs(ReportDefinition rd) {
		GoDriveDiskUsageReport dr = (GoDriveDiskUsageReport) rd;
		
		// A limit of 0 leaves the report definition's default row count in place.
		if(this.maxRows > 0)
			dr.setMaxRows(this.maxRows);
	}
	
	@Override
	public String getVersion() {
		return "1.0";
	}
}
