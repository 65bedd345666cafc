/*
 * Produces a pie chart of job counts by status over a past date range, defaulting to the last 30
 * days. getData fetches job statistics for the run user, covering either only that user's jobs or
 * all users' jobs depending on a permission, and turns them into four slices. The slice order in
 * getData must match the series color indexes 0 to 3 set in the constructor. A title line shows
 * the sum of the four counts.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.projects.JobStats;
import com.evtenia.ga.report.PieDataSet;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportLayoutType;
import com.evtenia.ga.report.designer.GRColor;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRPieChart;
import com.evtenia.ga.report.designer.GRPlot;
import com.evtenia.ga.report.designer.GRSeriesColor;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.list.Reports;

import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobCountSumReport extends PastDateReport {
	private static Logger LOGGER = LoggerFactory.getLogger(JobCountSumReport.class);

	public JobCountSumReport(Locale locale) {
		super(locale);
		this.setName(Reports.JOB_COUNT_SUMMARY.getName());
		this.setTitle(Reports.JOB_COUNT_SUMMARY.getTitle(locale));
		this.setLayout(ReportLayoutType.PIE_CHART);

		this.addOutputColumn("label", "java.lang.String", getBundleString("column.status", locale),
				50);
		this.addOutputColumn("value", "java.lang.Integer",
				getBundleString("column.numOfJobs", locale), 50, GRHorizontalAlignment.RIGHT);

		this.addTitleField(getBundleString("title.totalJobs", locale), "$V{totalJobs}",
				ReportColumnType.TEXT_FIELD);
		// totalJobs sums the value field over the four slices, starting at 0.
		this.addVariable("totalJobs", "java.lang.Integer", GRVariableCalculation.SUM, "$F{value}",
				0);

		this.pieChart = new GRPieChart();
		// Slice labels are hidden; each slice is keyed by its status label and sized by its count.
		this.pieChart.setShowLabels(false);
		this.pieChart.setKeyExpression("$F{label}");
		this.pieChart.setValueExpression("$F{value}");

		GRPlot plot = new GRPlot();
		// Colors by index 0 to 3 map to active, successful, failed and canceled, the order in
		// which getData adds the slices; reordering either side pairs a status with the wrong
		// color.
		plot.addSeriesColor(new GRSeriesColor(0, GRColor.ACTIVE_JOB));
		plot.addSeriesColor(new GRSeriesColor(1, GRColor.SUCCESS_JOB));
		plot.addSeriesColor(new GRSeriesColor(2, GRColor.FAILED_JOB));
		plot.addSeriesColor(new GRSeriesColor(3, GRColor.CANCELED_JOB));
		this.pieChart.setPlot(plot);

		this.addAuthorizedAction(IAMAction.JOBS_VIEW);

		this.addAuthorizedRole("Job Manager");
		this.addAuthorizedRole("Auditor");
	}

	public JRDataSource getData(ReportJob job) throws ReportException {
		JobStats jobStats = this.getJobStats(job, this.dateRange.getDateRange());

		PieDataSet set = new PieDataSet();
		// Four slices are always added, in the order the plot colors expect, each with a localized
		// label.
		set.addSlice(getBundleString("label.active", this.locale), jobStats.getActive());
		set.addSlice(getBundleString("label.successful", this.locale), jobStats.getSuccessful());
		set.addSlice(getBundleString("label.failed", this.locale), jobStats.getFailed());
		set.addSlice(getBundleString("label.canceled", this.locale), jobStats.getCancelled());

		return new JRBeanCollectionDataSource(set.getSlices());
	}

	/**
	 * Passes the run user's name as the filter, or null when the user holds JOBS_MANAGEALLJOBS, so
	 * the stats then cover all jobs in the job's domains; a DAOException is logged and rethrown as
	 * a ReportException.
	 */
	private JobStats getJobStats(ReportJob job, DateRange range) throws ReportException {
		try {
			// users who may not manage all jobs only see their own
			if (!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS,
					new AuthorizationContext(job.getRunUser().getId()))) {
				return JobAPI.getJobStats(job.getRunUserSession(), range,
						job.getRunUserSession().getUserName(), job.getDomains());
			}
			return JobAPI.getJobStats(job.getRunUserSession(), range, null, job.getDomains());
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			throw new ReportException(e);
		}
	}

	public DateRangeType getDefaultRange() {
		return DateRangeType.LAST_30_DAYS;
	}

	/**
	 * Loads this report's resource bundle on each call; a missing key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key, Locale locale) {
		ResourceBundle resources = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.reports.JobCountSumReport", locale);
		return resources.getString(key);
	}
}
