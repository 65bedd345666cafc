/*
 * Defines the secure mail disk usage report, which has no date input. The constructor sets the
 * name and title, a max-rows input, and four columns ending in a right-aligned Long disk usage
 * shown with the filesize format. It also adds a maxRows parameter and a totalBytes sum variable,
 * shown in the title area with the same format. getData passes the max-rows value and the job's
 * domains to SecureMailDiskUsageReportData, and getParameterValues writes the max-rows display
 * text.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.data.db.securemail.SecureMailDiskUsageReportData;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.ReportMessages;
import com.evtenia.ga.report.designer.GRHorizontalAlignment;
import com.evtenia.ga.report.designer.GRVariableCalculation;
import com.evtenia.ga.report.input.ReportInputFieldBuilder;
import com.evtenia.ga.report.input.ReportInputIntegerField;
import com.evtenia.ga.report.list.Reports;

import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;

public class SecureMailDiskUsageReport extends ReportDefinition {

	private ReportInputIntegerField							maxRows				= null;
	
	public SecureMailDiskUsageReport(Locale locale) {
		super(locale);
		setName(Reports.SECURE_MAIL_DISK_USAGE.getName());
		setTitle(Reports.SECURE_MAIL_DISK_USAGE.getTitle(locale));
		maxRows = ReportInputFieldBuilder.createMaxRowsInput(this, 100);
		addOutputColumn("userName", 			String.class.getName(), 	getBundleString("column.userName", 		locale), 		20);
		addOutputColumn("firstName", 			String.class.getName(), 	getBundleString("column.firstName", 	locale), 		30);
		addOutputColumn("lastName", 			String.class.getName(), 	getBundleString("column.lastName", 		locale), 		30);
		// Full overload with alignment, type and format; the widths here also sum to 100
		// (20+30+30+20).
		addOutputColumn("diskUsage", 			Long.class.getName(), 		getBundleString("column.diskUsage", 	locale), 		20,GRHorizontalAlignment.RIGHT,ReportColumnType.TEXT_FIELD,"filesize");
		addParameter("maxRows", 			String.class.getName());
		addTitleField(getBundleString("title.maxRows", 			locale),		 			"$P{maxRows}", 			ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalDiskUsage", 	locale),		 			"$V{totalBytes}", 		ReportColumnType.TEXT_FIELD, "filesize");
		// Sums $F{diskUsage} across the rows; the title field above reads the result through
		// $V{totalBytes}.
		addVariable("totalBytes", Long.class.getName(), GRVariableCalculation.SUM, "$F{diskUsage}", "0L");
		addAuthorizedAction(IAMAction.SECUREMAIL_VIEW);
		addAuthorizedRole("Secure Mail Manager");
	}
	
	@Override
	public JRDataSource getData(ReportJob job) throws ReportException {
		return new SecureMailDiskUsageReportData(maxRows.getCalculatedValue(), job.getDomains());
	}
	
	/**
	 * Marks the input as limited first, so the parameter text shows this number rather than the
	 * unlimited text.
	 */
	public void setMaxRows(int maxRows) {
		this.maxRows.setLimitedValue(true);
		this.maxRows.setValue(maxRows);
	}
	
	/**
	 * Does not call super, whose base body is empty; when the input is not limited, the localized
	 * unlimited text replaces the number.
	 */
	public void getParameterValues(ReportJob job) {
		String maxString = String.valueOf(maxRows.getValue());
		if(maxRows.isLimitedValue() == false)
			maxString = ReportMessages.getBundleString("text.unlimited", 	locale);
		job.addParameter("maxRows", maxString);
	}
	
	/**
	 * Reads from this report's own bundle on each call, separate from the shared ReportMessages
	 * bundle used for the unlimited text.
	 */
	private static String getBundleString(String key, Locale locale) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.SecureMailDiskUsageReport", locale).getString(key);
	}
}
