/*
 * Report task for the completed jobs report that adds a status filter to the PastDateReportTask
 * inputs. The constructor defaults the status attribute to "S, C, F". validateInputs checks that
 * string, expandInputs parses it into the status array, and setInputs copies the array onto the
 * CompletedJobReport definition. expandInputs must therefore run before setInputs, or a null array
 * is passed.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.CompletedJobReport;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public final class CompletedJobReportTask extends PastDateReportTask {

	private static final long serialVersionUID = -6919529638104215457L;

	public static final String ATTR_STATUS="status";
	
	private String statusAttribute=null;
	/**
	 * Parsed form of statusAttribute, filled only by expandInputs.
	 */
	private String[] status=null;
	
	public CompletedJobReportTask(TaskContainer project) {
		super(project);
		this.statusAttribute="S, C, F";
	}

	public String getStatusAttribute() {
		return statusAttribute;
	}

	public void setStatusAttribute(String statusAttribute) {
		this.statusAttribute = statusAttribute;
	}

	@Override
	public Report getReport() {
		return(Reports.COMPLETED_JOBS);
	}

	/**
	 * Assumes def is a CompletedJobReport; any other definition type fails with a
	 * ClassCastException.
	 */
	@Override
	public void setInputs(ReportDefinition def) {
		super.setInputs(def);
		((CompletedJobReport)def).setStatus(this.status);
	}

	@Override
	public void validateInputs(List<Message> messages) {
		super.validateInputs(messages);
		ProjectUtilities.validateStringArray(this, this.getTagName(), ATTR_STATUS, 
				this.statusAttribute, true, messages);
	}

	@Override
	public void expandInputs() throws ExecutionException {
		super.expandInputs();
		this.status=ProjectUtilities.internalValidateStringArray(this, this.getTagName(), 
				ATTR_STATUS, 
				this.statusAttribute, true);
	}

	@Override
	public String getVersion() {
		return("1.0");
	}

	
}
