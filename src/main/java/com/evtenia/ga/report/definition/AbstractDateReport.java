/*
 * Base for reports filtered by a date range: it declares a dateRange text parameter and a title
 * field showing it, and getParameterValues passes the chosen range to the job as text.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.input.ReportInputDateField;

import java.util.Date;
import java.util.Locale;

public abstract class AbstractDateReport extends ReportDefinition
{
    /**
     * Starts null here, but setDateRange and getParameterValues both dereference it, so a subclass
     * must assign it before either one runs.
     */
    protected ReportInputDateField dateRange = null;
    
    public AbstractDateReport(Locale locale)
    {
        super(locale);
 
        addParameter("dateRange", String.class.getName());
        addTitleField(ReportMessages.getBundleString("title.dateRange", locale), "$P{dateRange}",
            ReportColumnType.TEXT_FIELD );

    }

    public void setDateRange(DateRangeType range, Date fromDate, Date toDate)
    {
        dateRange.setValue(range,fromDate,toDate);
    }

    protected abstract DateRangeType getDefaultRange();

    @Override
    public void getParameterValues(ReportJob job)
    {
        job.addParameter("dateRange",dateRange.getDateRange().toString());
    }
}
