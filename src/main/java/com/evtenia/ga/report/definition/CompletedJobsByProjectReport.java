/*
 * Lists completed job activity per domain and project over a past date range: job count, bytes and
 * files transferred, and total execution time, with grand totals in the title. The constructor
 * declares the columns, the summing and counting variables and the title fields, and registers a
 * sort input. getData turns the selected date range and the job's domains into a
 * CompletedJobsByProjectRequest. loadResults then queries JobAPI with those bounds and sorts the
 * rows in memory by the chosen column before they are wrapped as a bean data source.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.project.CompletedJobsByProjectComparator;
import com.evtenia.ga.core.project.CompletedJobsByProjectRequest;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectSortColumns;
import com.evtenia.ga.data.db.project.CompletedJobsByProjectVO;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputSelectOneField;
import com.evtenia.ga.report.list.Reports;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class CompletedJobsByProjectReport
        extends PastDateReport {
    
    private ReportInputSelectOneField sortField = null;
            
    public CompletedJobsByProjectReport(Locale locale) {
    	super(locale);
        this.setName(Reports.COMPLETED_JOBS_BY_PROJECT.getName());
        this.setTitle(Reports.COMPLETED_JOBS_BY_PROJECT.getTitle(locale));
        // Column names are bean property names, which JRBeanCollectionDataSource reads from each
        // CompletedJobsByProjectVO row.
        this.addOutputColumn("domainName", "java.lang.String", getBundleString("column.domain", this.locale),
                15);
        this.addOutputColumn("projectPath", "java.lang.String", getBundleString("column.project", this.locale),
                37);
        this.addOutputColumn("jobCount", "java.lang.Integer", getBundleString("column.jobCount", this.locale),
                12, GRHorizontalAlignment.RIGHT);
        this.addOutputColumn("totalTransferSize", "java.lang.Long", 
                getBundleString("column.totalTransferSize", this.locale),
                12, GRHorizontalAlignment.RIGHT, ReportColumnType.TEXT_FIELD, "filesize");
        this.addOutputColumn("fileCount", "java.lang.Integer", getBundleString("column.fileCount", this.locale),
                12, GRHorizontalAlignment.RIGHT);
        this.addOutputColumn("totalExecutionTime", "java.lang.Long", 
                getBundleString("column.totalExecutionTime", this.locale), 
                12, GRHorizontalAlignment.RIGHT);
        // totalEvents is a COUNT over projectPath, so it counts rows whose project path is not
        // null; it feeds the total-projects title.
        this.addVariable("totalEvents", "java.lang.Integer", GRVariableCalculation.COUNT, 
                "$F{projectPath}", 0);
        this.addVariable("totalJobs", "java.lang.Integer", GRVariableCalculation.SUM, 
                "$F{jobCount}", 0);
        this.addVariable("totalFiles", "java.lang.Integer", GRVariableCalculation.SUM, 
                "$F{fileCount}", 0);
        // The long totals give their start value as the expression text 0L, while the integer
        // totals pass 0.
        this.addVariable("grandTotalTransfered", "java.lang.Long", GRVariableCalculation.SUM, 
                "$F{totalTransferSize}", "0L");
        this.addVariable("grandTotalExecutionTime", "java.lang.Long", GRVariableCalculation.SUM, 
                "$F{totalExecutionTime}", "0L");
        this.addAuthorizedAction(IAMAction.JOBS_VIEW);
        this.addAuthorizedRole("Project Executor");
        this.addAuthorizedRole("Job Manager");
        this.addAuthorizedRole("Auditor");
        this.addInputFields();
        // The title totals display the variables declared above; the byte total uses the filesize
        // format, while execution time is shown unformatted.
        this.addTitleField(getBundleString("title.totalProjects", this.locale), "$V{totalEvents}", 
                ReportColumnType.TEXT_FIELD);
        this.addTitleField(getBundleString("title.totalJobs", this.locale), "$V{totalJobs}",
                ReportColumnType.TEXT_FIELD);
        this.addTitleField(getBundleString("title.totalFiles", this.locale), "$V{totalFiles}", 
                ReportColumnType.TEXT_FIELD);
        this.addTitleField(getBundleString("title.totalBytes", this.locale), "$V{grandTotalTransfered}", 
                ReportColumnType.TEXT_FIELD, "filesize");
        this.addTitleField(getBundleString("title.totalExecutionTime", this.locale), "$V{grandTotalExecutionTime}", 
                ReportColumnType.TEXT_FIELD);
    }
    
    @Override
    protected DateRangeType getDefaultRange() {
        return(DateRangeType.LAST_7_DAYS);
    }
    
    @Override
    public JRDataSource getData(ReportJob job) 
            throws ReportException {
        CompletedJobsByProjectRequest request = new CompletedJobsByProjectRequest();
        DateRange range = this.dateRange.getDateRange();
        // Dates, not times, are read from the range; loadResults converts them to Timestamps.
        request.setFromDate(range.getStartDate());
        request.setToDate(range.getEndDate());
        // Only the domains attached to the job are passed to the query.
        request.setDomains(job.getDomains());
        return(new JRBeanCollectionDataSource(this.loadResults(request, job)));
    }
    
    private List<CompletedJobsByProjectVO> loadResults(CompletedJobsByProjectRequest request, ReportJob job) 
            throws ReportException {
        try {
            // Each request date becomes a Timestamp with the same epoch millisecond value.
            Timestamp fromTime = new Timestamp(request.getFromDate().getTime());
            Timestamp toTime = new Timestamp(request.getToDate().getTime());
            List dbResult = JobAPI.getProjectExecutionActivity(fromTime, toTime, request.getDomains());
            // The sort column comes from the input's stored code, which defaults to the project
            // path.
            CompletedJobsByProjectSortColumns sortColumn = CompletedJobsByProjectSortColumns.parse(this.sortField.getValue());
            // The sort reorders the query's own list in place, and that order is the order in
            // which the report rows appear.
            Collections.sort(dbResult, new CompletedJobsByProjectComparator(sortColumn));
            return(dbResult);
        } catch (DAOException e) {
            // DAO failures are wrapped as ReportException without being logged.
            throw new ReportException(e);
        }
    }
    
    private void addInputFields() {
        // Offers five sort codes, with the project path as the default selection.
        String[] options = new String[5];
        options[0] = CompletedJobsByProjectSortColumns.PROJECT_PATH.getCode();
        options[1] = CompletedJobsByProjectSortColumns.JOB_COUNT.getCode();
        options[2] = CompletedJobsByProjectSortColumns.BYTES_TRANSFERRED.getCode();
        options[3] = CompletedJobsByProjectSortColumns.FILE_COUNT.getCode();
        options[4] = CompletedJobsByProjectSortColumns.EXECUTION_TIME.getCode();
        this.sortField = ReportInputFieldBuilder.createSelectOneInput(this, "sortField", 
            getBundleString("input.sortBy", this.locale), CompletedJobsByProjectSortColumns.PROJECT_PATH.getCode(),
                options, "option.sortBy.", true);
    }
    
    @Override
    public void getParameterValues(ReportJob job) {
        super.getParameterValues(job);
    }
    
    /**
     * Stores the code without checking it; it is parsed only when loadResults runs.
     */
    public void setSortBy(String sortBy) {
        this.sortField.setValue(sortBy);
    }

    /**
     * Labels come from this report's own bundle, and a missing key makes getString throw
     * MissingResourceException.
     */
    private static String getBundleString(String key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.CompletedJobsByProjectReport", locale);
        return(bundle.getString(key));
    } 
}
