/*
 * Defines a report of blacklisted IP addresses over a past date range, defaulting to the last 7
 * days. It lists the address, remarks and creation time, with a count of addresses. getData hands
 * the range's start and end times and the calculated row cap to BlacklistedIPReportData, which
 * acts as the data source.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.blacklist.BlacklistedIPReportData;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputIntegerField;
import com.evtenia.ga.report.list.Reports;

import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;

public class BlacklistedIPReport extends PastDateReport
{
    private ReportInputIntegerField maxRows = null;
    
    public BlacklistedIPReport(Locale locale)
    {
        super(locale);
        
        this.setName(Reports.BLACKLISTED_IP.getName());
        this.setTitle(Reports.BLACKLISTED_IP.getTitle(locale));
        
        // The column widths 40, 40 and 20 add up to 100; createdOn is declared as
        // java.sql.Timestamp, so the data source must supply that type.
        addOutputColumn("address", String.class.getName(),
            getBundleString("column.address", locale), 40);
        
        addOutputColumn("remarks", String.class.getName(),
            getBundleString("column.remarks", locale), 40);
        
        addOutputColumn("createdOn", "java.sql.Timestamp",
            getBundleString("column.createdOn", locale), 20);
        
        addParameter("maxRows", String.class.getName());
        
        // Counts the rows with a non-null address for the totalAddresses title field.
        addVariable("totalAddresses", Integer.class.getName(), GRVariableCalculation.COUNT, "$F{address}", 0);
        
        addTitleField(getBundleString("title.maxRows", locale),"$P{maxRows}",ReportColumnType.TEXT_FIELD);
        addTitleField(getBundleString("title.totalAddresses", locale),"$V{totalAddresses}",ReportColumnType.TEXT_FIELD);
        
        addAuthorizedAction(IAMAction.AUTOIPBLACKLIST_VIEW);
        
        addAuthorizedRole("Security Officer");
         
        // Created last in the constructor; getData, setMaxRows and getParameterValues all
        // dereference it.
        maxRows = ReportInputFieldBuilder.createMaxRowsInput(this, 100);
    }

    @Override
    public JRDataSource getData(ReportJob job) throws ReportException
    {
        // Uses start and end times rather than dates, and passes getCalculatedValue rather than
        // the raw value that the title shows.
        DateRange range = dateRange.getDateRange();
        return new BlacklistedIPReportData(
            range.getStartTime(),
            range.getEndTime(),
            maxRows.getCalculatedValue());
    }
    
    /**
     * Turns the limit on so that the stored value applies instead of the unlimited setting.
     */
    public void setMaxRows(int value)
    {
        maxRows.setLimitedValue(true);
        maxRows.setValue(value);
    }
    
    public void getParameterValues(ReportJob job)
    {
        super.getParameterValues(job);
        
        // When the limit is off, the number is replaced with localized text from the shared report
        // messages.
        String maxRowsValue = String.valueOf(maxRows.getValue());

        if(!maxRows.isLimitedValue())
            maxRowsValue = ReportMessages.getBundleString("text.unlimited", locale);

        job.addParameter("maxRows", maxRowsValue );
    }

    @Override
    public DateRangeType getDefaultRange()
    {
        return DateRangeType.LAST_7_DAYS;
    }
    
    private static String getBundleString(String key, Locale locale)
    {
        ResourceBundle bundle = ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.reports.BlacklistedIPReport", locale);
        return bundle.getString(key);
    }
}
