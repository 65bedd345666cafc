/*
 * Defines a past-date report of unresolved jobs. The constructor registers five output columns, a
 * status parameter, a job count and title fields, then builds a two-option status multi-checkbox.
 * getData resolves the date range, works out an optional user filter, and passes both with the
 * statuses and domains to UnresolvedJobReportData. getParameterValues renders the chosen statuses
 * as one comma-separated string for the status title field.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.job.UnresolvedJobReportData;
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
import net.sf.jasperreports.renderers.Renderable;

public class UnresolvedJobReport extends PastDateReport {
	private ReportInputMultiCheckboxField statuses = null;

	public UnresolvedJobReport(Locale locale) {
		super(locale);

		setName(Reports.UNRESOLVED_JOBS.getName());
		setTitle(Reports.UNRESOLVED_JOBS.getTitle(locale));
		addOutputColumn("id", "java.lang.Long",
				getBundleString("column.jobId", locale), 17);
		addOutputColumn("projectName", "java.lang.String",
				getBundleString("column.project", locale), 38);
		addOutputColumn("runUser", "java.lang.String",
				getBundleString("column.user", locale), 15);
		addOutputColumn("statusIcon", Renderable.class.getName(),
				getBundleString("column.status", locale), 10,
				GRHorizontalAlignment.CENTER, ReportColumnType.IMAGE);
		// endTime is a right-aligned String column, so its text comes ready-formatted from the
		// data source.
		addOutputColumn("endTime", "java.lang.String",
				getBundleString("column.time", locale), 20,
				GRHorizontalAlignment.RIGHT);

		addParameter("status", String.class.getName());
		// Counts rows by their id field for the totalJobs title field.
		addVariable("totalJobs", Integer.class.getName(),
				GRVariableCalculation.COUNT, "$F{id}", 0);

		addTitleField(getBundleString("title.status", locale), "$P{status}",
				ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalJobs", locale),
				"$V{totalJobs}", ReportColumnType.TEXT_FIELD);

		addStatusInput();

		addAuthorizedAction(IAMAction.JOBS_VIEW);
		addAuthorizedRole("Project Executor");
		addAuthorizedRole("Job Manager");
		addAuthorizedRole("Auditor");
	}

	@Override
	public JRDataSource getData(ReportJob job) throws ReportException {
		// Users who may not manage all jobs only see their own
		String user = null;
		// The check uses the run user's id, but the filter passed on is the user's name; user
		// stays null for anyone allowed to manage all jobs.
		if (!AuthorizationAPI.isActionAllowed(IAMAction.JOBS_MANAGEALLJOBS,
				new AuthorizationContext(job.getRunUser().getId()))) {
			user = job.getRunUser().getName();
		}
		DateRange dateRange = this.dateRange.getDateRange();
		return new UnresolvedJobReportData(dateRange.getStartTime(),
				dateRange.getEndTime(), user, statuses.getValue(),
				job.getDomains());
	}

	private void addStatusInput() {
		// Each string is both a checkbox value and, after the option.status. prefix, the key of
		// its label.
		String[] opt = { "F", "C" };
		statuses = ReportInputFieldBuilder
				.createMultiCheckBoxInput(this, "status", ReportInputMessages
						.getBundleString("label.status", locale), opt,
						"option.status.", true);
	}

	public void setStatus(String[] value) {
		statuses.setValue(value);
	}

	@Override
	public void getParameterValues(ReportJob job) {
		super.getParameterValues(job);

		// A comma follows each label but the last, so both options selected give "X, Y" and none
		// gives an empty string.
		int index = 1;
		StringBuilder sb = new StringBuilder();
		for (String status : statuses.getValue()) {
			sb.append(ReportInputMessages.getBundleString("option.status."
					+ status, locale));
			if (index++ < statuses.getValue().length)
				sb.append(", ");
		}
		job.addParameter("status", sb.toString());
	}

	@Override
	public DateRangeType getDefaultRange() {
		return DateRangeType.LAST_7_DAYS;
	}

	private static String getBundleString(String key, Locale locale) {
		// Keys come from the UnresolvedJobsReport bundle for the given locale; a missing key
		// throws MissingResourceException.
		return ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.reports.UnresolvedJobsReport", locale)
				.getString(key);
	}
}
