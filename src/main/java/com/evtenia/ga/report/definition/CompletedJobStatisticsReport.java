/*
 * Produces a bar-chart report of completed job counts, files transferred or bytes moved over a
 * past date range, bucketed by the chosen grouping code. The constructor declares the columns,
 * summed totals, title fields and chart, and registers three inputs whose values drive the rest.
 * getData reads the grouping, status and chart-field inputs to query JobAPI and prepares each
 * returned item. getParameterValues turns the same inputs into localized title text. getData also
 * records the byte unit that getParameterValues puts into the y-axis pattern, so the data load
 * must run first for the pattern to carry that unit.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.filesystem.FileSizeUnit;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.projects.JobBarChartItem;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportLayoutType;
import com.evtenia.ga.report.designer.GRBarChart;
import com.evtenia.ga.report.designer.GRColor;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRPlot;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.input.ReportInputSelectOneField;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartByType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompletedJobStatisticsReport
        extends PastDateReport {

    /**
     * Links each selectable chart measure to the string used both as its input option value and as
     * its message-key suffix.
     */
    public enum ChartField {
        JOB_COUNT("jobs"),
        BYTES_TRANSFERRED("fileSize"),
        FILE_COUNT("filesTransferred");
        
        private String field = null;
        private ChartField(String field) {
            this.field = field;
        }
        public String getField() {
            return(field);
        }
        
        /**
         * Compares value with each field string ignoring case and returns the first match; for
         * example FILESIZE yields BYTES_TRANSFERRED, while bytes or a null value matches nothing
         * and raises IllegalArgumentException.
         */
        public static ChartField parse(String value) {
            ChartField result = null;
            for (ChartField next: ChartField.values()) {
                if (next.getField().equalsIgnoreCase(value)) {
                    result = next;
                    break;
                }
            }
            
            if (result == null) {
                throw new IllegalArgumentException("Invalid Chart Field: " + value);
            }
            
            return(result);
        }
    }
    
    private static final Logger LOGGER = LoggerFactory.getLogger(CompletedJobStatisticsReport.class);
    private ReportInputSelectOneField groupBy = null;
    private ReportInputSelectOneField chartField = null;
    private ReportInputMultiCheckboxField statuses = null;
    /**
     * Unit suffix for the y-axis pattern; each getData call resets it, and it is empty when the
     * largest total is in plain bytes.
     */
    private String unitString = null;
            
    
    public CompletedJobStatisticsReport(Locale locale) {
    	super(locale);
        this.setName(Reports.COMPLETED_JOB_STATISTICS.getName());
        this.setTitle(Reports.COMPLETED_JOB_STATISTICS.getTitle(locale));
        this.setLayout(ReportLayoutType.BAR_CHART);
        // The key column holds the group label, and its heading is the literal groupBy rather than
        // a bundle string.
        this.addOutputColumn("key", "java.lang.String", "groupBy", 25, GRHorizontalAlignment.LEFT, 
                ReportColumnType.TEXT_FIELD, null, true);
        this.addOutputColumn("count", "java.lang.Integer", getBundleString("column.count", this.locale), 
                25, GRHorizontalAlignment.RIGHT);
        this.addOutputColumn("transferCount", "java.lang.Long", getBundleString("column.transferCount", this.locale), 
                25, GRHorizontalAlignment.RIGHT);
        this.addOutputColumn("totalBytes", "java.lang.Long", getBundleString("column.fileSize", this.locale), 25, 
                    GRHorizontalAlignment.RIGHT, ReportColumnType.TEXT_FIELD, "filesize");
        // chartValue is not an output column; the bars read it through JRBeanCollectionDataSource
        // as a property of each returned item.
        this.addFieldDefinition("chartValue", "java.lang.Number");
        this.addParameter("groupBy", "java.lang.String");
        this.addParameter("chartData", "java.lang.String");
        this.addParameter("status", "java.lang.String");
        this.addParameter("chartYPattern", "java.lang.String");
        // Title expressions read the parameters filled in getParameterValues and the summed
        // variables declared just below.
        this.addTitleField(getBundleString("title.groupedBy", this.locale), "$P{groupBy}",  ReportColumnType.TEXT_FIELD);
        this.addTitleField(getBundleString("title.status", this.locale), "$P{status}",  ReportColumnType.TEXT_FIELD);
        this.addTitleField(getBundleString("title.totalJobs", this.locale), "$V{totalJobs}",  ReportColumnType.TEXT_FIELD);
        this.addTitleField(getBundleString("title.totalTransfers", this.locale), "$V{totalTransfers}",  ReportColumnType.TEXT_FIELD);
        this.addTitleField(getBundleString("title.totalBytes", this.locale), "$V{totalBytes}",  ReportColumnType.TEXT_FIELD, "filesize");
        // Each total sums its field over all rows, starting from 0.
        this.addVariable("totalJobs", "java.lang.Integer", GRVariableCalculation.SUM, "$F{count}", 0);
        this.addVariable("totalTransfers", "java.lang.Long", GRVariableCalculation.SUM, "$F{transferCount}", 0);
        this.addVariable("totalBytes", "java.lang.Long", GRVariableCalculation.SUM, "$F{totalBytes}", 0);
        this.addAuthorizedAction(IAMAction.JOBS_VIEW);
        this.addAuthorizedRole("Project Executor");
        this.addAuthorizedRole("Job Manager");
        this.addAuthorizedRole("Auditor");
        this.addGroupByInput();
        this.addChartDataInput();
        this.addStatusInput();
        // The chart plots chartValue for each key and takes its y-axis number pattern and axis
        // title from the chartYPattern and chartData parameters.
        this.barChart = new GRBarChart();
        this.barChart.setCategoryExpression("$F{key}");
        this.barChart.setValueExpression("$F{chartValue}");
        this.barChart.setyAxisPatternParameter("chartYPattern");
        this.barChart.setyAxisTitleExpression("$P{chartData}");
        // All bars share one colour, repeated across 31 series.
        GRPlot plot = new GRPlot();
        plot.setRepeatSeriesColor(true);
        plot.setRepeatingColor(GRColor.BAR_CHART_BLUE);
        plot.setRepeatSeriesCount(31);
        this.barChart.setPlot(plot);
    }
    
    private void addGroupByInput() {
        // The options are the grouping codes, with HOUR as the default; getParameterValues later
        // looks up their labels with the same option.groupBy. prefix.
        String[] options = new String[4];
        options[0] = JobBarChartByType.HOUR.getCode();
        options[1] = JobBarChartByType.DAY_OF_WEEK.getCode();
        options[2] = JobBarChartByType.DAY_OF_MONTH.getCode();
        options[3] = JobBarChartByType.MONTH.getCode();
        this.groupBy = ReportInputFieldBuilder.createSelectOneInput(this, "groupBy", 
            ReportInputMessages.getBundleString("label.groupBy", this.locale), 
                JobBarChartByType.HOUR.getCode(), options, "option.groupBy.", false);
    }
    
    /**
     * The default, jobs, is the field string of ChartField.JOB_COUNT.
     */
    private void addChartDataInput() {
        String[] options = new String[3];
        options[0] = ChartField.JOB_COUNT.getField();
        options[1] = ChartField.FILE_COUNT.getField();
        options[2] = ChartField.BYTES_TRANSFERRED.getField();
        this.chartField = ReportInputFieldBuilder.createSelectOneInput(this, "chartData", 
            ReportInputMessages.getBundleString("label.chartData", this.locale), 
                "jobs", options, "option.chartData.", false);
    }
    
    private void addStatusInput() {
        // The status codes are passed unchanged both to the query and to the option.status.
        // message keys.
        String[] options = new String[3];
        options[0] = "S";
        options[1] = "F";
        options[2] = "C";
        this.statuses = ReportInputFieldBuilder.createMultiCheckBoxInput(this, "status",
                ReportInputMessages.getBundleString("label.status", this.locale), options, 
                    "option.status.", false);
    }

    @Override
    public JRDataSource getData(ReportJob job) throws ReportException {
        List data = null;
        String userSSO = null;
        
        // For a user without JOBS_MANAGEALLJOBS, the query receives that user's name; for everyone
        // else userSSO stays null.
        if (!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS, 
                new AuthorizationContext(job.getRunUser().getId()))) {
            userSSO = job.getRunUser().getName();
        }
        JobBarChartByType groupBy = JobBarChartByType.parse(this.groupBy.getValue());
        DateRange range = this.dateRange.getDateRange();
        // This placeholder list is replaced whenever the query returns.
        data = new ArrayList();
        try {
            data = JobAPI.getJobCount(job.getRunUserSession(), range.getStartTime(), range.getEndTime(), groupBy, 
                    userSSO, this.statuses.getValue(), job.getDomains(), true);
        } catch (DAOException ex) {
            // DAO failures are logged with their stack trace and rethrown wrapped as
            // ReportException.
            LOGGER.error(ex.getMessage(), ex);
            throw new ReportException(ex);
        }
        
        // A single one-element array is passed to every item, and its slot is filled only after
        // the loop, because the unit can be chosen only once the largest byte total has been seen.
        FileSizeUnit unit[] = new FileSizeUnit[1];
        long maxBytes = 0;
        
        for (JobBarChartItem next: (List<JobBarChartItem>) data) {
            // The chart field is parsed again for every row, so an input value outside the three
            // fields throws IllegalArgumentException here.
            next.setChartField(ChartField.parse(this.chartField.getValue()));            
            next.setUnit(unit);
            // With no rows, maxBytes stays 0 and the unit is computed for 0.
            maxBytes = Math.max(maxBytes, next.getTotalBytes());
        }
        
        unit[0] = FileSizeUnit.calcFileSizeUnit(maxBytes);
        this.unitString = unit[0].toString();
        // A plain byte unit adds no suffix, so the byte pattern becomes 0.## followed by a single
        // space.
        if (unit[0] == FileSizeUnit.BYTE) {
            this.unitString = "";
        }
        
        return(new JRBeanCollectionDataSource(data));
    }
    
    public void setGroupBy(JobBarChartByType group) {
        this.groupBy.setValue(group.getCode());
    }

    @Override
    public void getParameterValues(ReportJob job) {
    	super.getParameterValues(job);
        // Each title parameter is a localized label, looked up as the prefix plus the input's
        // stored code.
        job.addParameter("groupBy", ReportInputMessages.getBundleString("option.groupBy." + this.groupBy.getValue(), this.locale));
        // The counter adds a separator after every status but the last; with two statuses
        // selected, i is 1 and then 2, so only the first label is followed by a comma.
        int i = 1;
        StringBuilder builder = new StringBuilder();
        for (String nextStatus: this.statuses.getValue()) {
            builder.append(ReportInputMessages.getBundleString("option.status." + nextStatus, this.locale));
            if (i++ < this.statuses.getValue().length) {
                builder.append(", ");
            }
        }
        job.addParameter("status", builder.toString());
        job.addParameter("chartData", 
                ReportInputMessages.getBundleString("option.chartData." + this.chartField.getValue(), 
                    this.locale));
        // Only the byte measure gets a y-axis pattern, and that pattern appends the unit stored by
        // the preceding getData call.
        if (this.chartField.getValue().equals(ChartField.BYTES_TRANSFERRED.getField())) {
            job.addParameter("chartYPattern", "0.## " + unitString);
        }
    }

    @Override
    public DateRangeType getDefaultRange() {
        return(DateRangeType.LAST_7_DAYS);
    }
    
    public void setStatus(String statuses[]) {
        this.statuses.setValue(statuses);
    }

    public void setChartField(ChartField field) {
        this.chartField.setValue(field.getField());
    }
    
    /**
     * Column and title labels come from this report's own bundle, while input labels use
     * ReportInputMessages; a missing key makes getString throw MissingResourceException.
     */
    private static String getBundleString(String key, Locale locale) {
        ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.CompletedJobStatisticsReport", locale);
        return(bundle.getString(key));
    } 
}
