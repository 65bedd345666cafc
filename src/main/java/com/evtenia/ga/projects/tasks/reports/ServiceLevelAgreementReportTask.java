package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.ReportDefinition;
import com.evtenia.ga.report.definition.ServiceLevelAgreementReport;
import com.evtenia.ga.report.list.Report;
import com.evtenia.ga.report.list.Reports;

import java.util.List;

/**
 * Task for generating the Service Level Agreement Report.
 * 
 */
public class ServiceLevelAgreementReportTask extends PastDateReportTask
{
	private static final long serialVersionUID = 9163333106999871988L;
	public static final String ATTR_SOURCE = "source";
	public static final String ATTR_NAME = "serviceLevelAgreement";
	
	// Attributes
	public String sourceAttribute = null;
	public String serviceLevelAgreementAttribute = null;
	
	// These values are set at report generation time (expandInputs() method).
	public ServiceLevelAgreementCategory source = null;
	public String serviceLevelAgreement = null;
	
	/**
	 * Initializes and returns an instance of class
	 * <code>ServiceLevelAgreementReportTask</code>.
	 * 
	 * @param container the container in which this report task will be
	 * performed.
	 */
	public ServiceLevelAgreementReportTask(TaskContainer container)
	{
		super(container);
		
		// Defaults are applied in expandInputs().
	}
	
	/**
	 * The source of the SLA, on whose basis report should be generated.
	 * 
	 * @return the sourceAttribute
	 */
	public String getSourceAttribute()
	{
		return sourceAttribute;
	}
	
	/**
	 * Sets the source of the SLA.
	 * 
	 * @param sourceType the sourceAttribute to set
	 */
	public void setSourceAttribute(String sourceType)
	{
		this.sourceAttribute = sourceType;
	}
	
	/**
	 * The <code>ServiceLevelAgreement</code> on the basis of which the report
	 * should be generated.
	 * 
	 * @return the serviceLevelAgreementAttribute
	 */
	public String getServiceLevelAgreementAttribute()
	{
		return serviceLevelAgreementAttribute;
	}
	
	/**
	 * Sets the <code>ServiceLevelAgreement</code> on the basis of which the
	 * report should be generated.
	 * 
	 * @param serviceLevelAgreementAttribute the serviceLevelAgreementAttribute
	 * to set
	 */
	public void setServiceLevelAgreementAttribute(String serviceLevelAgreementAttribute)
	{
		this.serviceLevelAgreementAttribute = serviceLevelAgreementAttribute;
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
		return Reports.SERVICE_LEVEL_AGREEMENT;
	}
	
	/**
	 * Validates all of the inputs into this report: source and service level
	 * agreement attributes. Sets any errors encountered in the errors list.
	 */
	@Override
	public void validateInputs(List<Message> errors)
	{
		// Ensure that the base class validation code is executed.
		super.validateInputs(errors);
		
		// Both attributes are optional here because expandInputs fills in defaults when they are
		// null.
		ProjectUtilities.validateEnum(this, getTagName(), ATTR_SOURCE, this.sourceAttribute, false,
			ServiceLevelAgreementCategory.class, errors);
		ProjectUtilities.validateString(this, getTagName(), ATTR_NAME, this.serviceLevelAgreementAttribute, false,
			true, errors);
	}
	
	/**
	 * 
	 * @see com.evtenia.ga.projects.tasks.reports.PastDateReportTask#expandInputs()
	 */
	@Override
	public void expandInputs() throws com.evtenia.dpa.ExecutionException
	{
		// Defaults are set before super.expandInputs and before parsing, so internalValidateEnum
		// and internalValidateString never receive null. An unset source becomes
		// ServiceLevelAgreementCategory.ALL.
		if (this.sourceAttribute == null)
		{
			this.sourceAttribute = ServiceLevelAgreementCategory.ALL.getCode();
		}
		
		if (this.serviceLevelAgreementAttribute == null)
		{
			// An unset agreement name becomes "All".
			this.serviceLevelAgreementAttribute = "All";
		}
		
		super.expandInputs();
		
		this.source = ProjectUtilities.internalValidateEnum(this, getTagName(), ATTR_SOURCE, this.sourceAttribute,
			ServiceLevelAgreementCategory.class);
		this.serviceLevelAgreement = ProjectUtilities.internalValidateString(this, getTagName(), ATTR_NAME,
			this.serviceLevelAgreementAttribute, false);
	}
	
	/**
	 * Sets all of the required parameters for the report instance.
	 * 
	 * @param definition ReportDefinition instance in which to set the input
	 * values.
	 * @see com.evtenia.ga.report.definition.ServiceLevelAgreementReport
	 */
	@Override
	public void setInputs(ReportDefinition definition)
	{
		super.setInputs(definition);
		
		// The cast relies on getReport returning SERVICE_LEVEL_AGREEMENT.
		ServiceLevelAgreementReport report = (ServiceLevelAgreementReport) definition;
		
		// Source and agreement are added as inputs rather than set, once per call.
		report.addSourceInput(this.source);
		report.addServiceLevelAgreementInput(this.serviceLevelAgreement);
	}
	
	/**
	 * The version number of the report requirements in this class.
	 * 
	 * @return The version number of the report requirements in this class.
	 */
	@Override
	public String getVersion()
	{
		return "1.0";
	}
}
