/*
 * Report task for the blacklisted IP report; it adds an optional maxRows limit on top of its
 * parent's past-date range handling. Each phase calls its parent first, so range checks,
 * conversion and copying happen before the row limit. maxRows is parsed in expandInputs and
 * applied in setInputs only when above zero, so an unset attribute keeps the report's own limit.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.BlacklistedIPReport;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public final class BlacklistedIPReportTask extends PastDateReportTask {
	private static final long serialVersionUID = -8958918901486866890L;
	
	public static final String ATTR_MAX_ROWS = "maxRows";
	
	private String maxRowsAttribute = null;
	private int maxRows = 0;
	
	public BlacklistedIPReportTask(TaskContainer parent) {
		super(parent);
	}
	
	public String getMaxRowsAttribute() {
		return maxRowsAttribute;
	}
	
	public void setMaxRowsAttribute(String maxRowsAttribute) {
		this.maxRowsAttribute = maxRowsAttribute;
	}	
	
	@Override
	public Report getReport() {
		return Reports.BLACKLISTED_IP;
	}

	@Override
	public void validateInputs(List<Message> messages) {
		super.validateInputs(messages);
		ProjectUtilities.validateIntTooLow(this, getTagName(), ATTR_MAX_ROWS,
				maxRowsAttribute, false, 0, messages);
	}
	
	@Override
	public void setInputs(ReportDefinition definition) {
		super.setInputs(definition);
		// The cast means the definition must be a BlacklistedIPReport; any other type throws
		// ClassCastException.
		BlacklistedIPReport report = (BlacklistedIPReport)definition;
		if (maxRows > 0) report.setMaxRows(maxRows);
	}
	
	@Override
	public void expandInputs() throws ExecutionException {
		super.expandInputs();
		if (maxRowsAttribute != null)
			maxRows = ProjectUtilities.internalValidateIntTooLow(this, getTagName(), 
				ATTR_MAX_ROWS,maxRowsAttribute, 0);
	}

	@Override
	public String getVersion() {
		return "1.0";
	}	
}
