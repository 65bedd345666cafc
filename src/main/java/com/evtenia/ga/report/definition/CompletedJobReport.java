/*
 * Defines a report of completed jobs over a past date range, defaulting to the last 7 days,
 * filtered by the selected status codes. getData checks whether the run user may manage all jobs.
 * If not, that user's name goes to CompletedJobReportData; otherwise null goes. The data source
 * also receives the range times, the statuses and the job's domains. getParameterValues turns the
 * selected codes into localized labels for the title.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.job.CompletedJobReportData;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.list.Reports;

import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;

public class CompletedJobReport extends PastDateReport
{
    private ReportInputMultiCheckboxField statuses = null;
    
    public CompletedJobReport(Locale locale)
    {
        super(locale);
        
        setName(Reports.COMPLETED_JOBS.getName());
        setTitle(Reports.COMPLETED_JOBS.getTitle(locale));
        
        // The widths 17, 38, 15, 10 and 20 total 100. The status column renders a centered image
        // from a Renderable statusIcon property, and the time column is right-aligned text.
        addOutputColumn("id", Long.class.getName(),
            getBundleString("column.jobId",locale), 17);
        
        addOutputColumn("projectName", String.class.getName(),
            getBundleString("column.project",locale), 38);

        addOutputColumn("runUser", String.class.getName(),
            getBundleString("column.user",locale), 15);
        
        addOutputColumn("statusIcon", "net.sf.jasperreports.renderers.Renderable",
            getBundleString("column.status",locale), 10, GRHorizontalAlignment.CENTER,
            ReportColumnType.IMAGE);

        addOutputColumn("endTime", String.class.getName(),
            getBundleString("column.time",locale), 20,
            GRHorizontalAlignment.RIGHT);
        
        addParameter("status", String.class.getName());
        
        // Counts the rows with a non-null id for the totalJobs title field.
        addVariable("totalJobs", Integer.class.getName(), GRVariableCalculation.COUNT, "$F{id}", 0);
        
        addTitleField(getBundleString("title.status",locale), 
            "$P{status}", ReportColumnType.TEXT_FIELD);
        addTitleField(getBundleString("title.totalJobs",locale), 
            "$V{totalJobs}", ReportColumnType.TEXT_FIELD);
        
        // Creates the status checkboxes, which getData, setStatus and getParameterValues all
        // dereference.
        this.addStatusInput();
        
        this.addAuthorizedAction(IAMAction.JOBS_VIEW);

        this.addAuthorizedRole("Project Executor");
        this.addAuthorizedRole("Job Manager");
        this.addAuthorizedRole("Auditor");
    }

    @Override
    public JRDataSource getData(ReportJob job) throws ReportException
    {
        // Stays null for run users allowed JOBS_MANAGEALLJOBS; for any other run user, the name is
        // passed on to the data source.
        String userName = null;

        // Authorization is evaluated for the user the job runs as, identified by id.
        AuthorizationContext context = new AuthorizationContext(
            job.getRunUser().getId());
        
        if(!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS,context))
            userName = job.getRunUser().getName();

        DateRange range = dateRange.getDateRange();
        
        return new CompletedJobReportData(
            range.getStartTime(),
            range.getEndTime(), 
            userName,
            statuses.getValue(),
            job.getDomains());
    }
    
    /**
     * Offers the three status codes as checkboxes. Each label key is the option.status. prefix
     * plus the code, the same keys getParameterValues looks up.
     */
    private void addStatusInput()
    {
        String[] status = new String[]
        { 
            "S",
            "F",
            "C"
        };
        
        statuses = ReportInputFieldBuilder.createMultiCheckBoxInput(this,"status", 
            ReportInputMessages.getBundleString("label.status", locale),
            status,
            "option.status.",
            true);
    }
    
    @Override
    public DateRangeType getDefaultRange()
    {
        return DateRangeType.LAST_7_DAYS;
    }
    
    public void setStatus(String[] values)
    {
        statuses.setValue(values);
    }
    
    @Override
    public void getParameterValues(ReportJob job)
    {
        super.getParameterValues(job);

        int index = 1;

        StringBuilder sb = new StringBuilder();

        // index counts the items appended so far, so for three statuses the comma follows only the
        // first and second, giving "A, B, C". An empty selection yields an empty string.
        for(String status : statuses.getValue())
        {
            sb.append(ReportInputMessages.getBundleString("option.status."+status, locale));
            
            if(index++ < statuses.getValue().length)
                sb.append(", ");
        }
        
        job.addParameter("status", sb.toString());
    }
    
    /**
     * Loads the CompletedJobsReport bundle for the locale; a missing key throws
     * MissingResourceException.
     */
    private static String getBundleString(String key, Locale locale)
    {
        ResourceBundle bundle = ResourceBundle.getBundle(
            "com.evtenia.ga.ui.admin.reports.CompletedJobsReport", locale);
        return bundle.getString(key);
    }
}
