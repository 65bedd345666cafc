/*
 * Defines the secure mail activity report. The constructor sets the name and title, six string
 * columns, maxRows and status parameters with matching title fields, a count variable over the
 * user field, access rules, and max-rows and status inputs. getData combines the date range
 * inherited from PastDateReport with the chosen statuses, the max-rows value and the job's
 * domains, and passes them to SecureMailActivityReportData. getParameterValues turns the same
 * inputs into display text for the title area, and labels come from this report's own resource
 * bundle.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.packages.PackageStatus;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.securemail.SecureMailActivityReportData;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportInputMessages;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputIntegerField;
import com.evtenia.ga.report.input.ReportInputMultiCheckboxField;
import com.evtenia.ga.report.list.Reports;

import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;

public class SecureMailActivityReport extends PastDateReport {

	private ReportInputMultiCheckboxField					statuses				= null;
	private ReportInputIntegerField							maxRows					= null;
	
	public SecureMailActivityReport(Locale locale) {
		super(locale);
		setName(Reports.SECURE_MAIL_ACTIVITY.getName());
		setTitle(Reports.SECURE_MAIL_ACTIVITY.getTitle(locale));
		addOutputColumn("user", 			String.class.getName(), 	getBundleString("column.user", 			locale), 		10);
		addOutputColumn("toAddress", 		String.class.getName(), 	getBundleString("column.toAddress", 	locale), 		20);
		addOutputColumn("ccAddress", 		String.class.getName(), 	getBundleString("column.ccAddress", 	locale), 		20);
		addOutputColumn("bccAddress", 		String.class.getName(), 	getBundleString("column.bccAddress", 	locale), 		20);
		addOutputColumn("status", 			String.class.getName(), 	getBundleString("column.status", 		locale), 		10);
		// Column widths sum to 100 (10+20+20+20+10+20), and only modifiedOn is right-aligned.
		addOutputColumn("modifiedOn",		String.class.getName(), 	getBundleString("column.modifiedOn", 	locale), 		20,GRHorizontalAlignment.RIGHT);
		addParameter("maxRows", 			String.class.getName());
		addParameter("status", 				String.class.getName());
		// JasperReports COUNT tallies the rows whose $F{user} value is non-null, starting from 0.
		addVariable("totalPackages", 		Integer.class.getName(),	GRVariableCalculation.COUNT, "$F{user}", 0);
		addTitleField(getBundleString("title.maxRows", 			locale), "$P{maxRows}", 			ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.status", 			locale), "$P{status}", 				ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalPackages", 	locale), "$V{totalPackages}", 		ReportColumnType.TEXT_FIELD);
		addAuthorizedAction(IAMAction.SECUREMAIL_VIEW);
		addAuthorizedRole("Secure Mail Manager");
		// The builder is given this definition and 100; the returned field is kept for getData and
		// for the parameter text.
		maxRows = ReportInputFieldBuilder.createMaxRowsInput(this, 100);
		addStatusesInput();
	}

	private void addStatusesInput() {
		// All six status codes are offered; each is later prefixed with option.packageStatus. to
		// look up its label.
		String[] allStatuses = {PackageStatus.ACTIVE.getCode(), PackageStatus.DRAFT.getCode(), PackageStatus.DELETED.getCode(), PackageStatus.INACTIVE.getCode(), PackageStatus.REVOKED.getCode(), PackageStatus.DENIED.getCode()};
		statuses = ReportInputFieldBuilder.createMultiCheckBoxInput(this, "status", ReportInputMessages.getBundleString("label.status", locale), allStatuses, "option.packageStatus.", true);
	}
	
	@Override
	public JRDataSource getData(ReportJob job) throws ReportException {
		DateRange dateRange = this.dateRange.getDateRange();
		// Passes getCalculatedValue for max rows, while the title text in getParameterValues uses
		// getValue.
		return new SecureMailActivityReportData(dateRange.getStartTime(), dateRange.getEndTime(), statuses.getValue(), maxRows.getCalculatedValue(), job.getDomains());
	}
	
	/**
	 * Marks the input as limited before storing the value, so getParameterValues prints the number
	 * instead of the unlimited text.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows.setLimitedValue(true);
		this.maxRows.setValue(maxRows);
	}
	
	public void setStatuses(String[] statuses) {
		this.statuses.setValue(statuses);
	}
	
	public void getParameterValues(ReportJob job) {
		super.getParameterValues(job);
		String maxString = String.valueOf(maxRows.getValue());
		// When the input is not limited, the localized unlimited text replaces the number.
		if(maxRows.isLimitedValue() == false)
			maxString = ReportMessages.getBundleString("text.unlimited", 	locale);
		job.addParameter("maxRows", maxString);
		// x counts items from 1, and a comma is added after an item only while x is below the
		// array length. Two selected statuses give their two localized labels joined by one comma
		// and space, and an empty selection gives an empty string.
		int x=1;
		StringBuilder builder = new StringBuilder();
		for(String status : statuses.getValue()) {
			builder.append(ReportInputMessages.getBundleString("option.packageStatus." + status, locale));
			if(x++ < statuses.getValue().length) 
				builder.append(", ");
		}
		job.addParameter("status", builder.toString());
	}
	
	public DateRangeType getDefaultRange() {
		return DateRangeType.LAST_7_DAYS;
	}
	
	/**
	 * Reads from this report's own bundle on each call; a missing key throws
	 * MissingResourceException.
	 */
	private static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.SecureMailActivityReport", locale).getString(key);
	}
}
