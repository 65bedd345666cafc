/*
 * Report task for completed jobs by project that adds a sort column to the PastDateReportTask
 * inputs. validateInputs checks sortBy against CompletedJobsByProjectSortColumns. expandInputs
 * resolves it to a constant, using PROJECT_PATH when the attribute is empty. setInputs then passes
 * that constant's code to the report definition.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectSortColumns;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.CompletedJobsByProjectReport;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

public class CompletedJobsByProjectReportTask extends PastDateReportTask {

	private static final long serialVersionUID = -1430292264446241398L;
	
	public static final String ATTR_SORT_BY="sortBy";
	
	private String sortByAttribute=null;
	private CompletedJobsByProjectSortColumns sortBy=null;

	public CompletedJobsByProjectReportTask(TaskContainer project) {
		super(project);
	}

	public String getSortByAttribute() {
		return sortByAttribute;
	}

	public void setSortByAttribute(String sortByAttribute) {
		this.sortByAttribute = sortByAttribute;
	}

	/**
	 * Calls getCode on sortBy, which is null until expandInputs runs, so this must be called after
	 * expandInputs.
	 */
	@Override
	public void setInputs(ReportDefinition def) {
		super.setInputs(def);
		((CompletedJobsByProjectReport)def).setSortBy(this.sortBy.getCode());
	}

	@Override
	public void expandInputs() throws ExecutionException {
		super.expandInputs();
		
		// A null or empty attribute selects PROJECT_PATH, so a sort column is set on every
		// expansion that completes.
		if(StringUtilities.isEmpty(this.sortByAttribute))
			this.sortBy=CompletedJobsByProjectSortColumns.PROJECT_PATH;
		else
		{
			this.sortBy=ProjectUtilities.internalValidateEnum(
				this, this.getTagName(), ATTR_SORT_BY, this.sortByAttribute, 
				CompletedJobsByProjectSortColumns.class);
		}
	}

	@Override
	public void validateInputs(List<Message> messages) {
		super.validateInputs(messages);
		
		ProjectUtilities.validateEnum(this, this.getTagName(), ATTR_SORT_BY, 
				this.sortByAttribute, false, CompletedJobsByProjectSortColumns.class, messages);
	}

	@Override
	public Report getReport() {
		return(Reports.COMPLETED_JOBS_BY_PROJECT);
	}

	@Override
	public String getVersion() {
		return("1.0");
	}

}
