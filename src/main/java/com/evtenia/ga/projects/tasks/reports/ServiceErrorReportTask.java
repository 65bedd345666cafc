package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.ServiceErrorReport;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

/**
 * 
 * Task for generating the Service Error Report.
 * 
 */
public final class ServiceErrorReportTask extends PastDateReportTask
{
	private static final long serialVersionUID = 5218465318554596608L;
	public static final String ATTR_MODULE = "module";
	public static final String ATTR_MAX_ROWS = "maxRows";
	public static final String ATTR_STATUS = "status";
	
	// Values that are set when this report is generated (expandInputs method).
	private String[] modules = null;
	/**
	 * Zero means no row limit; setInputs only passes a positive value to the report.
	 */
	private int maxRows = 0;
	private String[] status = null;
	
	// Attributes
	private String moduleAttribute = null;
	private String maxRowsAttribute = null;
	private String statusAttribute = null;
	
	public ServiceErrorReportTask(TaskContainer container)
	{
		super(container);
		
		// Default modules cover every listed service module, so an unset module attribute reports
		// errors across all of them.
		this.moduleAttribute = StringUtilities.stringArrayToCSV(new String[] { GlobalIndexModule.AS2.getCode(),
			GlobalIndexModule.AS4.getCode(), GlobalIndexModule.FTP.getCode(), GlobalIndexModule.FTPS.getCode(),
			GlobalIndexModule.GODRIVE.getCode(), GlobalIndexModule.SECUREFOLDERS.getCode(),
			GlobalIndexModule.SECUREMAIL.getCode(), GlobalIndexModule.SFTP.getCode(),
			GlobalIndexModule.GOFAST.getCode() });
		
		// Default statuses: failed and warning.
		this.statusAttribute = GlobalIndexSeverity.FAILED.getCode() + ", " + GlobalIndexSeverity.WARNING.getCode();
	}
	
	/**
	 * @return moduleAttribute
	 */
	public String getModuleAttribute()
	{
		return moduleAttribute;
	}
	
	public void setModuleAttribute(String moduleAttribute)
	{
		this.moduleAttribute = moduleAttribute;
	}
	
	/**
	 * @return maxRowsAttribute
	 */
	public String getMaxRowsAttribute()
	{
		return maxRowsAttribute;
	}
	
	public void setMaxRowsAttribute(String maxRowsAttribute)
	{
		this.maxRowsAttribute = maxRowsAttribute;
	}
	
	/**
	 * @return statusAttribute
	 */
	public String getStatusAttribute()
	{
		return statusAttribute;
	}
	
	public void setStatusAttribute(String statusAttribute)
	{
		this.statusAttribute = statusAttribute;
	}
	
	@Override
	public Report getReport()
	{
		return Reports.SERVICE_ERRORS;
	}
	
	/**
	 * Validates all of the inputs into this report, specifically the module,
	 * maxRows and status attributes. Sets any errors encountered in the error
	 * list.
	 */
	@Override
	public void validateInputs(List<Message> errors)
	{
		// Ensure that the base class validation code is executed.
		super.validateInputs(errors);
		
		/*
		 * ProjectUtilities.validateStringArray() checks that the module and
		 * status attributes hold non-blank lists of values.
		 */
		ProjectUtilities.validateStringArray(this, getTagName(), ATTR_MODULE, this.moduleAttribute, true, errors);
		ProjectUtilities.validateStringArray(this, getTagName(), ATTR_STATUS, this.statusAttribute, true, errors);
		// maxRows is optional; when given it must not be below 0.
		ProjectUtilities.validateIntTooLow(this, getTagName(), ATTR_MAX_ROWS, this.maxRowsAttribute, false, 0, errors);
	}
	
	/**
	 * Overrides the expandInputs() method so that the module and status
	 * attribute strings can be turned into arrays of strings.
	 */
	@Override
	public void expandInputs() throws com.evtenia.dpa.ExecutionException
	{
		super.expandInputs();
		
		/*
		 * Split the attribute strings into arrays of Strings.
		 */
		this.modules = ProjectUtilities.internalValidateStringArray(this, getTagName(), ATTR_MODULE,
			this.moduleAttribute, true);
		this.status = ProjectUtilities.internalValidateStringArray(this, getTagName(), ATTR_STATUS,
			this.statusAttribute, true);
		
		// When maxRows is unset the field stays 0, which setInputs treats as no limit.
		if (this.maxRowsAttribute != null)
			this.maxRows = ProjectUtilities.internalValidateIntTooLow(this, getTagName(), ATTR_MAX_ROWS,
				this.maxRowsAttribute, 0);
		
	}
	
	/**
	 * Method sets all of the required parameters for the report instance.
	 */
	@Override
	public void setInputs(ReportDefinition definition)
	{
		// Ensure that the base class is executed.
		super.setInputs(definition);
		
		// Add the modules to the report definition.
		
		ServiceErrorReport report = (ServiceErrorReport) definition;
		// Modules and status are null unless expandInputs ran before this call.
		report.setModules(this.modules);
		report.setStatuses(this.status);
		
		// Only set this if max rows has been set.
		if (this.maxRows > 0)
			report.setMaxRows(this.maxRows);
	}
	
	@Override
	public String getVersion()
	{
		return "1.0";
	}
}
