/*
 * Defines a report listing each user's name and the disk space they use, with a title line giving
 * the summed total. getData passes the calculated row limit and the job's domains to
 * GoDriveDiskUsageReportData, which supplies the rows, and getParameterValues fills the maxRows
 * title parameter.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.data.db.godrive.GoDriveDiskUsageReportData;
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

public class GoDriveDiskUsageReport extends ReportDefinition {
	private ReportInputIntegerField maxRows = null;

	public GoDriveDiskUsageReport(Locale locale) {
		super(locale);
		this.setName(Reports.GODRIVE_DISK_USAGE.getName());
		this.setTitle(Reports.GODRIVE_DISK_USAGE.getTitle(locale));
		this.maxRows = ReportInputFieldBuilder.createMaxRowsInput(this, 100);

		this.addOutputColumn("userName", "java.lang.String",
				getBundleString("column.userName", locale), 20);
		this.addOutputColumn("firstName", "java.lang.String",
				getBundleString("column.firstName", locale), 30);
		this.addOutputColumn("lastName", "java.lang.String",
				getBundleString("column.lastName", locale), 30);
		// Disk usage is right-aligned and formatted with the filesize pattern, the same pattern
		// used for the total in the title.
		this.addOutputColumn("diskUsage", "java.lang.Long",
				getBundleString("column.diskUsage", locale), 20, GRHorizontalAlignment.RIGHT,
				ReportColumnType.TEXT_FIELD, "filesize");
		this.addParameter("maxRows", "java.lang.String");
		this.addTitleField(getBundleString("title.maxRows", locale), "$P{maxRows}",
				ReportColumnType.TEXT_FIELD);
		this.addTitleField(getBundleString("title.totalDiskUsage", locale), "$V{totalBytes}",
				ReportColumnType.TEXT_FIELD, "filesize");
		// totalBytes sums diskUsage over all rows starting from the expression 0L, so a report
		// with no rows shows zero.
		this.addVariable("totalBytes", "java.lang.Long", GRVariableCalculation.SUM,
				"$F{diskUsage}", "0L");

		this.addAuthorizedAction(IAMAction.WEBUSERDEVICES_VIEW);
		this.addAuthorizedRole("Web User Device Manager");
	}

	public JRDataSource getData(ReportJob job) throws ReportException {
		// Passes getCalculatedValue rather than getValue, leaving it to the input field to turn an
		// unlimited setting into a row count.
		return new GoDriveDiskUsageReportData(this.maxRows.getCalculatedValue(), job.getDomains());
	}

	/**
	 * Marks the field limited before storing the value, so the title shows the number instead of
	 * the unlimited text.
	 */
	public void setMaxRows(int rows) {
		this.maxRows.setLimitedValue(true);
		this.maxRows.setValue(rows);
	}

	@Override
	public void getParameterValues(ReportJob job) {
		String value = String.valueOf(this.maxRows.getValue());
		if (!this.maxRows.isLimitedValue()) {
			value = ReportMessages.getBundleString("text.unlimited", this.locale);
		}

		job.addParameter("maxRows", value);
	}

	private static String getBundleString(String key, Locale locale) {
		ResourceBundle resources = ResourceBundle.getBundle(
				"com.evtenia.ga.ui.admin.reports.GoDriveDiskUsageReport", locale);
		return resources.getString(key);
	}
}
