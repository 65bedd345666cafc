/*
 * Lists product usage statistics over a past date range, seven days by default. getData opens a
 * database connection and asks ProductUsageFactory for workers bound to that connection, the range
 * and the locale. It adds each worker's result as a row with statistic name and value columns.
 * Access needs the product usage report action and the named role.
 */
package com.evtenia.ga.report.definition;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.ReportJob;
import com.evtenia.ga.report.list.Reports;
import com.evtenia.ga.report.productusage.AbstractStatisticWorker;
import com.evtenia.ga.report.productusage.ProductUsageFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

public class ProductUsageReport extends PastDateReport
{
	public ProductUsageReport(Locale locale)
	{
		super(locale);
		
		setName(Reports.PRODUCT_USAGE.getName());
		setTitle(Reports.PRODUCT_USAGE.getTitle(locale));
		
		addOutputColumn("name","java.lang.String",getBundleString("column.statistic",locale), 50);
		addOutputColumn("value", "java.lang.String", getBundleString("column.value",locale), 50);
		
		addAuthorizedAction(IAMAction.REPORTS_GENERATE_PRODUCT_USAGE);
		addAuthorizedRole("Product Administrator");
	}

	@Override
	public JRDataSource getData(ReportJob report) throws ReportException
	{
		Connection conn = null;
		
		// The local range shadows the inherited input field, which this.dateRange still names; its
		// start and end bound every worker.
		DateRange dateRange = this.dateRange.getDateRange();
		
		try
		{
			List<Object> vec = new ArrayList<Object>();
			conn = RDBMSDataSource.getConnection();
			
			for (AbstractStatisticWorker worker: ProductUsageFactory.getInstance().getWorkers(conn,dateRange.getStartTime(),dateRange.getEndTime(),locale))
				vec.add(worker.run());
			
			return new JRBeanCollectionDataSource(vec);
		}
		catch (DAOException e)
		{
			// Only DAOException is wrapped here; other exceptions pass through unchanged.
			throw new ReportException(e);
		}
		finally
		{
			// Runs on success and failure alike, so the connection opened above is released after
			// all workers finish or one fails.
			RDBMSDataSource.closeConnection(conn);
		}
	}
	
	private static String getBundleString(String key, Locale locale)
	{
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.reports.ProductUsageReport",locale).getString(key);		
	}

	@Override
	protected DateRangeType getDefaultRange()
	{
		return DateRangeType.LAST_7_DAYS;
	}
}
