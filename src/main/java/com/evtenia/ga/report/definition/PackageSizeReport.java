/*
 * Defines a package size report whose rows come from PackageSizeReportData, bounded by the maxRows
 * input and the job's domains, and show each package's id, abbreviated subject and size. The title
 * shows the row limit through the maxRows parameter, which getParameterValues fills. It also shows
 * the total disk usage through a totalSize variable that sums displaySize starting from 0. Access
 * needs the secure mail view action and the named role.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.data.db.securemail.PackageSizeReportData;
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

public class PackageSizeReport extends ReportDefinition
{
	/**
	 * Row-limit input created in the constructor with 100 passed as its default; its limited flag
	 * decides what getParameterValues reports.
	 */
	private ReportInputIntegerField maxRows = null;
	
	public PackageSizeReport(Locale locale)
	{
		super(locale);
		
		setName(Reports.PACKAGE_SIZE.getName());
		setTitle(Reports.PACKAGE_SIZE.getTitle(locale));
		
		addOutputColumn("id","java.lang.String",getBundleString("column.id",locale),40);
		addOutputColumn("subjectAbbr","java.lang.String",getBundleString("column.subject",locale),50);
		addOutputColumn("displaySize","java.lang.Long",getBundleString("column.size",locale),10,GRHorizontalAlignment.RIGHT,ReportColumnType.TEXT_FIELD,"filesize");
		
		addParameter("maxRows","java.lang.String");
		
		addTitleField(getBundleString("title.maxRows",locale), "$P{maxRows}", ReportColumnType.TEXT_FIELD);
		addTitleField(getBundleString("title.totalDiskUsage",locale), "$V{totalSize}", ReportColumnType.TEXT_FIELD, "filesize");
				
		addVariable("totalSize","java.lang.Long",GRVariableCalculation.SUM,"$F{displaySize}","0L");
		
		maxRows = ReportInputFieldBuilder.createMaxRowsInput(this,100);
		addAuthorizedAction(IAMAction.SECUREMAIL_VIEW);
		addAuthorizedRole("Secure Mail Manager");
	}

	@Override
	public JRDataSource getData(ReportJob job)
			throws ReportException
	{
		return new PackageSizeReportData(maxRows.getCalculatedValue(),job.getDomains());
	}
	
	/**
	 * Sets the limited flag before the value, so a chosen count such as 50 is reported as "50"
	 * rather than as the unlimited text.
	 */
	public void setMaxRows(int rows)
	{
		maxRows.setLimitedValue(true);
		maxRows.setValue(rows);
	}
	
	@Override
	public void getParameterValues(ReportJob job)
	{
		String value = String.valueOf(maxRows.getValue());
		// When no limit is set, the title shows the localized unlimited text instead of the stored
		// number.
		if (!maxRows.isLimitedValue())
			value = ReportMessages.getBundleString("text.unlimited",locale);
			
		job.addParameter("maxRows", value);
	}
	
	private static String getBundleString(String key, Locale locale)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.PackageSizeReport",locale).getString(key);		
	}
}
