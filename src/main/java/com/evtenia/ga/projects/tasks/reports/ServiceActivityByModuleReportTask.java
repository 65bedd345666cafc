/*
 * Builds the inputs of the service activity by module report from two comma-separated attributes,
 * one for modules and one for transfer types, both given defaults in the constructor.
 * validateInputs appends any problems with those strings to the caller's message list after the
 * base checks run. expandInputs turns each string into an array, and setInputs copies the arrays
 * onto the report definition. expandInputs must run before setInputs; otherwise the definition
 * receives null arrays.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.ServiceActivityByModuleReport;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

/**
 * 
 * Task for generating the Service Activity By Module Report.
 * 
 */
public class ServiceActivityByModuleReportTask extends PastDateReportTask
{
	private static final long serialVersionUID = -5784286968845740596L;
	public static final String ATTR_MODULE = "module";
	public static final String ATTR_TRANSFER_TYPE = "transferType";
	/**
	 * Raw comma-separated module codes as set from the task's attribute; the constructor fills in
	 * nine module codes, and a setter call replaces them.
	 */
	private String moduleAttribute = null;
	private String transferTypeAttribute = null;
	
	// Values that are resolved when generating the report (expandInputs() method).
	private String[] modules = null;
	/**
	 * Stays null until expandInputs runs, and setInputs passes whatever is held here at that
	 * point.
	 */
	private String[] transferType = null;
	
	public ServiceActivityByModuleReportTask(TaskContainer container)
	{
		super(container);
		
		// Default attribute values.
		moduleAttribute = StringUtilities.stringArrayToCSV(new String[] { GlobalIndexModule.AS2.getCode(),
			GlobalIndexModule.AS4.getCode(), GlobalIndexModule.FTP.getCode(), GlobalIndexModule.FTPS.getCode(),
			GlobalIndexModule.SFTP.getCode(), GlobalIndexModule.GOFAST.getCode(), GlobalIndexModule.GODRIVE.getCode(),
			GlobalIndexModule.SECUREFOLDERS.getCode(), GlobalIndexModule.SECUREMAIL.getCode() });
		// Default list of transfer types used when no transferType attribute is given.
		transferTypeAttribute = "download, upload";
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
	 * @return transferTypeAttribute
	 */
	public String getTransferTypeAttribute()
	{
		return transferTypeAttribute;
	}
	
	public void setTransferTypeAttribute(String transferTypeAttribute)
	{
		this.transferTypeAttribute = transferTypeAttribute;
	}
	
	@Override
	public Report getReport()
	{
		return Reports.SERVICE_ACTIVITY_BY_MODULE;
	}
	
	@Override
	public void validateInputs(List<Message> list)
	{
		super.validateInputs(list);
		
		// Both checks share one message list, so problems found in either attribute are collected
		// together for the caller.
		ProjectUtilities.validateStringArray(this, getTagName(), ATTR_MODULE, this.moduleAttribute, true, list);
		ProjectUtilities.validateStringArray(this, getTagName(), ATTR_TRANSFER_TYPE, this.transferTypeAttribute, true,
			list);
	}
	
	@Override
	public void expandInputs() throws com.evtenia.dpa.ExecutionException
	{
		super.expandInputs();
		
		// The base inputs are expanded first; each conversion here can end the run with an
		// ExecutionException instead of adding a message.
		this.modules = ProjectUtilities.internalValidateStringArray(this, getTagName(), ATTR_MODULE,
			this.moduleAttribute, true);
		
		this.transferType = ProjectUtilities.internalValidateStringArray(this, getTagName(), ATTR_TRANSFER_TYPE,
			this.transferTypeAttribute, true);
	}
	
	@Override
	public void setInputs(ReportDefinition definition)
	{
		super.setInputs(definition);
		
		// The cast relies on the definition being the type built for the report that getReport
		// returns; any other definition type fails here with a ClassCastException.
		ServiceActivityByModuleReport report = (ServiceActivityByModuleReport) definition;
		report.setModules(this.modules);
		report.setTransferTypes(this.transferType);
	}
	
	@Override
	public String getVersion()
	{
		// Fixed version string for this task's report inputs.
		return "1.0";
	}
}
