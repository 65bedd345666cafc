/*
 * Base for report tasks that take a date range. The raw attribute strings are checked in
 * validateInputs, converted to a DateRangeType and dates in expandInputs, and copied onto an
 * AbstractDateReport in setInputs. setInputs reads only the converted fields, so expandInputs must
 * run before it. fromDate and toDate are parsed only when the range is CUSTOM.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.projects.ProjectUtilities;
import com.evtenia.ga.projects.TaskContainer;
import com.evtenia.ga.report.definition.AbstractDateReport;
import com.evtenia.ga.report.definition.ReportDefinition;

import java.util.Date;
import java.util.List;

public abstract class AbstractDateReportTask extends ReportTask {
	private static final long serialVersionUID = 4373803000473262033L;
	public static final String ATTR_DATE_RANGE = "dateRange";
	public static final String ATTR_FROM_DATE = "fromDate";
	public static final String ATTR_TO_DATE = "toDate";
	
	protected String dateRangeAttribute = null;
	protected String fromDateAttribute = null;
	protected String toDateAttribute = null;
	protected DateRangeType dateRange = null;
	protected Date fromDate = null;
	protected Date toDate = null;
	
	public AbstractDateReportTask(TaskContainer container) {
		super(container);
	}

	public String getDateRangeAttribute() {
		return dateRangeAttribute;
	}

	public void setDateRangeAttribute(String dateRangeAttribute) {
		this.dateRangeAttribute = dateRangeAttribute;
	}

	public String getFromDateAttribute() {
		return fromDateAttribute;
	}

	public void setFromDateAttribute(String fromDateAttribute) {
		this.fromDateAttribute = fromDateAttribute;
	}

	public String getToDateAttribute() {
		return toDateAttribute;
	}

	public void setToDateAttribute(String toDateAttribute) {
		this.toDateAttribute = toDateAttribute;
	}

	@Override
	public void validateInputs(List<Message> messages) {
		ProjectUtilities.validateEnum(this, getTagName(), ATTR_DATE_RANGE, 
				dateRangeAttribute, false, DateRangeType.class, messages);
		// From and to dates become required only when the raw range string equals the CUSTOM code;
		// for any other range, or no range at all, both stay optional.
		boolean required = DateRangeType.CUSTOM.getCode().equals(dateRangeAttribute);
		ProjectUtilities.validateDateOrDateTime(this, getTagName(), ATTR_FROM_DATE,
				fromDateAttribute, required, messages); 
		ProjectUtilities.validateDateOrDateTime(this, getTagName(), ATTR_TO_DATE,
				toDateAttribute, required, messages); 
	}

	@Override
	public void expandInputs() throws ExecutionException {
		// When no range attribute is given, dateRange keeps its current value, null from
		// construction, and setInputs then leaves the report's range untouched.
		if (dateRangeAttribute != null)  
			dateRange = ProjectUtilities.internalValidateEnum(this, getTagName(), 
				ATTR_DATE_RANGE,dateRangeAttribute,DateRangeType.class);
		// Dates are parsed only for CUSTOM; for other ranges fromDate and toDate keep their
		// current values, null by default, and are passed as they are to setDateRange.
		if (dateRange != null && dateRange == DateRangeType.CUSTOM) {
			fromDate = ProjectUtilities.internalValidateDateOrDateTime( 
				this, getTagName(), ATTR_FROM_DATE,fromDateAttribute);
			toDate = ProjectUtilities.internalValidateDateOrDateTime( 
					this, getTagName(), ATTR_TO_DATE, toDateAttribute);	
		}
	}

	@Override
	public void setInputs(ReportDefinition definition) {
		// The cast means every definition handed to this task must be an AbstractDateReport; any
		// other type throws ClassCastException.
		AbstractDateReport report = (AbstractDateReport)definition;
		if (dateRange != null)
			report.setDateRange(dateRange,fromDate,toDate);
	}
}
