/*
 * Holds the single catalogue of reports, built from the constants in Reports when the holder class
 * first creates the instance. loadReports fills a name-keyed map in a fixed order, then splits
 * those same Report objects into an interactive list and a project list by their flags. getReport
 * looks entries up by name. getReportDefinition turns a Report into a live definition object by
 * reflection on its class name and initialises it for a role.
 */
package com.evtenia.ga.report.list;

import com.evtenia.ga.report.ReportException;
import com.evtenia.ga.report.definition.ReportDefinition;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReportFactory
{
	private static Logger LOGGER=LoggerFactory.getLogger(ReportFactory.class);
	
	/**
	 * Keys are each report's name at load time; a later setName on a Report does not rekey the
	 * map.
	 */
	private Map<String, Report> reportMap=null;

	private List<Report> interactiveReportList=null;
	private List<Report> projectReportList=null;

	private ReportFactory()
	{
		loadReports();
	}

	// initialize only when the user requests the instance
	private static  class ReportFactoryHolder 
	{
		/**
		 * The JVM initialises this class once, on the first getInstance call, so loadReports runs
		 * once even if several threads ask at the same moment.
		 */
		public static final ReportFactory INSTANCE = new ReportFactory();
	}

	public static final ReportFactory getInstance()
	{
		return ReportFactoryHolder.INSTANCE;
	}

	public List<Report> getInteractiveReports()
	{
		// Returns the factory's own list, not a copy, so any change a caller makes is seen by
		// every later caller.
		return interactiveReportList;
	}

	public List<Report> getProjectReportList()
	{
		return projectReportList;
	}

	public Report getReport(String name)
	{
		// Returns null for any name not put in the map by loadReports, including the
		// systemProperties and license entries.
		return reportMap.get(name);
	}

	private void loadReports()
	{
		reportMap=new LinkedHashMap<>(25);
		
		reportMap.put(Reports.ADMIN_USER_ACTIVITY_DETAILS.getName(), Reports.ADMIN_USER_ACTIVITY_DETAILS);
		reportMap.put(Reports.BLACKLISTED_IP.getName(), Reports.BLACKLISTED_IP);
		reportMap.put(Reports.COMPLETED_JOBS.getName(), Reports.COMPLETED_JOBS);
		reportMap.put(Reports.COMPLETED_JOBS_BY_PROJECT.getName(), Reports.COMPLETED_JOBS_BY_PROJECT);
		reportMap.put(Reports.COMPLETED_JOB_STATISTICS.getName(), Reports.COMPLETED_JOB_STATISTICS);
		reportMap.put(Reports.CUSTOM_REPORT.getName(), Reports.CUSTOM_REPORT);
		reportMap.put(Reports.DATABASE_STATS.getName(), Reports.DATABASE_STATS);
		reportMap.put(Reports.EXPIRING_OPEN_PGP_KEYS.getName(), Reports.EXPIRING_OPEN_PGP_KEYS);
		reportMap.put(Reports.EXPIRING_SSL_CERTS.getName(), Reports.EXPIRING_SSL_CERTS);
		reportMap.put(Reports.FILE_TRANSFER_SUMMARY.getName(), Reports.FILE_TRANSFER_SUMMARY);
		reportMap.put(Reports.GLOBAL_ACTIVITY_DETAILS.getName(), Reports.GLOBAL_ACTIVITY_DETAILS);
		reportMap.put(Reports.GODRIVE_DISK_USAGE.getName(), Reports.GODRIVE_DISK_USAGE);
		reportMap.put(Reports.JOB_COUNT_SUMMARY.getName(), Reports.JOB_COUNT_SUMMARY);
		reportMap.put(Reports.MERGE_REPORTS.getName(), Reports.MERGE_REPORTS);
		reportMap.put(Reports.PRODUCT_USAGE.getName(), Reports.PRODUCT_USAGE);
		reportMap.put(Reports.SECURE_MAIL_ACTIVITY.getName(), Reports.SECURE_MAIL_ACTIVITY);
		reportMap.put(Reports.SECURE_MAIL_DISK_USAGE.getName(), Reports.SECURE_MAIL_DISK_USAGE);
		reportMap.put(Reports.PACKAGE_SIZE.getName(), Reports.PACKAGE_SIZE);
		reportMap.put(Reports.SECURITY_AUDIT.getName(), Reports.SECURITY_AUDIT);
		reportMap.put(Reports.SERVICE_ACTIVITY_BY_MODULE.getName(), Reports.SERVICE_ACTIVITY_BY_MODULE);
		reportMap.put(Reports.SERVICE_ACTIVITY_SUMMARY.getName(), Reports.SERVICE_ACTIVITY_SUMMARY);
		reportMap.put(Reports.SERVICE_ERRORS.getName(), Reports.SERVICE_ERRORS);
		reportMap.put(Reports.SERVICE_LEVEL_AGREEMENT.getName(), Reports.SERVICE_LEVEL_AGREEMENT);
		reportMap.put(Reports.TRIGGER_ACTIVITY.getName(), Reports.TRIGGER_ACTIVITY);
		reportMap.put(Reports.UNRESOLVED_JOBS.getName(), Reports.UNRESOLVED_JOBS);
		reportMap.put(Reports.WEBUSER_LOGIN.getName(), Reports.WEBUSER_LOGIN);
		reportMap.put(Reports.WEBUSER_TRANSFER_COUNT_ACTIVITY.getName(), Reports.WEBUSER_TRANSFER_COUNT_ACTIVITY);
		reportMap.put(Reports.WEBUSER_TRANSFER_SIZE_ACTIVITY.getName(), Reports.WEBUSER_TRANSFER_SIZE_ACTIVITY);

		interactiveReportList=new ArrayList<>();
		projectReportList=new ArrayList<>();
		
		// LinkedHashMap iterates in insertion order, so both lists follow the put order above. A
		// report can land in both lists: with the current constants all 28 go to the project list
		// and 26 to the interactive one, because MERGE_REPORTS and CUSTOM_REPORT are batch only.
		for(Report report : reportMap.values())
		{
			if(report.isBatch())
				projectReportList.add(report);

			if(report.isInteractive())
				interactiveReportList.add(report);
		}
	}

	public Object getReportDefinition(Report report, int roleId, Locale locale) throws ReportException
	{
		try
		{
			// The class needs a public constructor taking a Locale and must be assignable to
			// ReportDefinition; role components are initialised before actions. A null class name,
			// as on the merge and custom entries, or any other failure is logged and rethrown as a
			// ReportException that carries only the report name.
			Class<?> reportClass=Class.forName(report.getClassName());
			//noinspection JavaReflectionMemberAccess
			Constructor<?> ctor=reportClass.getConstructor(Locale.class);
			Object object=ctor.newInstance(locale);
			ReportDefinition reportDef=(ReportDefinition)object;
			reportDef.initializeRoleComponents(roleId);
			reportDef.initializeActions(roleId);

			return object;
		}
		catch(Throwable e)
		{
			LOGGER.error(e.getMessage(), e);
			throw new ReportException("Report name '" + report.getName() + "' is not defined");
		}
	}
}
