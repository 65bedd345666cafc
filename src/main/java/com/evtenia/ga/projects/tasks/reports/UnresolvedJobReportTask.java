package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.UnresolvedJobReport;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

/**
 * Task for generating the Unresolved Jobs Report.
 * 
 */
public final class UnresolvedJobReportTask extends PastDateReportTask
{
	private static final long serialVersionUID = 3150948397571726752L;
	public static final String ATTR_STATUS = "status";
	private String statusAttribute = null;
	
	// These values are set at report generation time (expandInputs() method).
	private String[] status = null;
	
	/**
	 * Initializes and returns an instance of class
	 * <code>UnresolvedJobReportTask</code>.
	 * 
	 * @param container the container in which this report task will be
	 * performed.
	 */
	public UnresolvedJobReportTask(TaskContainer container)
	{
		// The default includes both allowed statuses.
		super(container);
		
		// Default statuses.
		this.statusAttribute = "C, F";
	}
	
	/**
	 * @return statusAttribute
	 */
	public String getStatusAttribute()
	{
		return statusAttribute;
	}
	
	/**
	 * @param status The status to set in the <code>statusAttribute</code>
	 * variable. Allowed values are C and F.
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
	 * @see #setInputs(ReportDefinition)
	 * @see Report
	 * @see com.evtenia.ga.report.list.Reports
	 */
	public Report getReport()
	{
		return Reports.UNRESOLVED_JOBS;
	}
	
	/**
	 * Sets all of the required parameters for the report instance.
	 */
	public void setInputs(ReportDefinition definition)
	{
		// Ensure that the base class is executed.
		super.setInputs(definition);
		
		// Add the status to the report definition.
		UnresolvedJobReport report = (UnresolvedJobReport) definition;
		// Status is filled by expandInputs, which must run before this.
		report.setStatus(this.status);
	}
	
	/**
	 * Validates all of the inputs into this report, specifically the status
	 * attribute. Sets any errors encountered in the errors list.
	 * 
	 * @param errors list in which error messages will be added in case of any
	 * validation errors.
	 */
	@Override
	public void validateInputs(List<Message> errors)
	{
		super.validateInputs(errors);
		
		// Only C and F are accepted; any other listed value adds an error.
		String[] possibleValues = { "C", "F" };
		ProjectUtilities.validateStringArray(this, getTagName(), ATTR_STATUS, this.statusAttribute, true,
			possibleValues, errors);
	}
	
	/**
	 * Overrides the expandInputs() method so that the status attribute string
	 * can be extracted into an array of Strings.
	 */
	@Override
	public void expandInputs() throws com.evtenia.dpa.ExecutionException
	{
		super.expandInputs();
		
		// Splitting here does not recheck the allowed values; validateInputs does that.
		this.status = ProjectUtilities.internalValidateStringArray(this, getTagName(), ATTR_STATUS,
			this.statusAttribute, true);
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
