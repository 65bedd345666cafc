package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.TriggerActivityReport;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

/**
 * Task for generating the Trigger Activity Report.
 * 
 */
public class TriggerActivityReportTask extends PastDateReportTask
{
	private static final long serialVersionUID = 7416402620194483450L;
	public static final String ATTR_MAX_ROWS = "maxRows";
	public static final String ATTR_STATUS = "status";
	private String maxRowsAttribute = null;
	private String statusAttribute = null;
	
	// Set when the report is generated (expandInputs method).
	private int maxRows = 0;
	private String[] status = null;
	
	/**
	 * Initializes and returns an instance of class
	 * <code>TriggerActivityReportTask</code>.
	 * 
	 * @param container the container in which this tasks will be performed.
	 */
	public TriggerActivityReportTask(TaskContainer container)
	{
		// The default statuses apply when no status attribute is given.
		super(container);
		
		// Default statuses.
		this.statusAttribute = "A, S, F";
	}
	
	/**
	 * Returns the maximum number of log records that has to be
	 * considered.
	 * 
	 * @return the maxRowsAttribute Defines the maximum rows of the report.
	 */
	public String getMaxRowsAttribute()
	{
		return maxRowsAttribute;
	}
	
	/**
	 * Sets the maximum number of log records that has to be considered.
	 * 
	 * @param maxRows the maxRowsAttribute to set Defines the maximum rows of the
	 * report.
	 */
	public void setMaxRowsAttribute(String maxRows)
	{
		this.maxRowsAttribute = maxRows;
	}
	
	/**
	 * Returns the statuses to be included in the report.
	 * 
	 * @return the statusAttribute which contains statuses which should be
	 * considered
	 */
	public String getStatusAttribute()
	{
		return statusAttribute;
	}
	
	/**
	 * Sets which statuses are included in the report.
	 * 
	 * @param status the statusAttribute to set
	 */
	public void setStatusAttribute(String status)
	{
		this.statusAttribute = status;
	}
	
	/**
	 * Returns the <code>Report</code> being generated. This
	 * <code>Report</code> will be used by the base class to generate the
	 * appropriate <code>ReportDefinition</code> instance.
	 * 
	 * @return the <code>Report</code> being generated.
	 * @see Report
	 * @see com.evtenia.ga.report.list.Reports
	 * @see #setInputs(ReportDefinition)
	 */
	public Report getReport()
	{
		return Reports.TRIGGER_ACTIVITY;
	}
	
	/**
	 * Validates all of the inputs into this report, specifically the maxRows
	 * and status attributes. Sets any errors encountered in the errors list.
	 * 
	 * @param errors List in which error messages will be added in case of any
	 * validation errors.
	 */
	@Override
	public void validateInputs(List<Message> errors)
	{
		// Ensure that the base class validation code is executed.
		super.validateInputs(errors);
		
		// maxRows is optional; a given value must not be below 0.
		ProjectUtilities.validateIntTooLow(this, getTagName(), ATTR_MAX_ROWS, this.maxRowsAttribute, false, 0, errors);
		ProjectUtilities.validateStringArray(this, getTagName(), ATTR_STATUS, this.statusAttribute, true, errors);
	}
	
	/**
	 * Overrides the expandInputs() method so that the <code>status</code>
	 * attribute string can be extracted into an array of string objects.
	 */
	@Override
	public void expandInputs() throws com.evtenia.dpa.ExecutionException
	{
		super.expandInputs();
		
		// An unset maxRows leaves the field at 0, meaning no row limit.
		if (this.maxRowsAttribute != null)
			this.maxRows = ProjectUtilities.internalValidateIntTooLow(this, getTagName(), ATTR_MAX_ROWS,
				this.maxRowsAttribute, 0);
		
		// Split the attribute string into an array of Strings.
		this.status = ProjectUtilities.internalValidateStringArray(this, getTagName(), ATTR_STATUS,
			this.statusAttribute, true);
	}
	
	/**
	 * Sets all of the required parameters for the report instance.
	 */
	public void setInputs(ReportDefinition definition)
	{
		// Ensure that the base class is executed.
		super.setInputs(definition);
		
		TriggerActivityReport report = (TriggerActivityReport) definition;
		// Zero is skipped so the report keeps its own row limit.
		if (this.maxRows > 0)
			report.setMaxRows(this.maxRows);
		
		// Status is null unless expandInputs ran first.
		report.setStatuses(this.status);
	}
	
	/**
	 * @return The version number of the report requirements in this class.
	 */
	@Override
	public String getVersion()
	{
		return "1.0";
	}
}
