/*
 * Declares the fixed set of report descriptors as shared static Report instances. Each one pairs a
 * name, which also forms its resource-bundle keys, with a thumbnail file, the name of its
 * definition class, and its interactive and batch flags. ReportFactory registers all 28 of the
 * first group by name and builds its lists from them; the last two are not registered. Because the
 * instances are static and Report has setters, a change made through one reference is seen by the
 * factory and by every other holder.
 */
package com.evtenia.ga.report.list;

import com.evtenia.ga.report.definition.AdminUserActivityDetailsReport;
import com.evtenia.ga.report.definition.BlacklistedIPReport;
import com.evtenia.ga.report.definition.CompletedJobReport;
import com.evtenia.ga.report.definition.CompletedJobStatisticsReport;
import com.evtenia.ga.report.definition.CompletedJobsByProjectReport;
import com.evtenia.ga.report.definition.DBStatsReport;
import com.evtenia.ga.report.definition.ExpiringOpenPGPKeysReport;
import com.evtenia.ga.report.definition.ExpiringSSLCertsReport;
import com.evtenia.ga.report.definition.FileTransferSummaryReport;
import com.evtenia.ga.report.definition.GlobalActivityDetailsReport;
import com.evtenia.ga.report.definition.GoDriveDiskUsageReport;
import com.evtenia.ga.report.definition.JobCountSumReport;
import com.evtenia.ga.report.definition.LicenseReport;
import com.evtenia.ga.report.definition.PackageSizeReport;
import com.evtenia.ga.report.definition.ProductUsageReport;
import com.evtenia.ga.report.definition.SecureMailActivityReport;
import com.evtenia.ga.report.definition.SecureMailDiskUsageReport;
import com.evtenia.ga.report.definition.SecurityAuditReport;
import com.evtenia.ga.report.definition.ServiceActivityByModuleReport;
import com.evtenia.ga.report.definition.ServiceActivitySummaryReport;
import com.evtenia.ga.report.definition.ServiceErrorReport;
import com.evtenia.ga.report.definition.ServiceLevelAgreementReport;
import com.evtenia.ga.report.definition.SystemPropertyReport;
import com.evtenia.ga.report.definition.TriggerActivityReport;
import com.evtenia.ga.report.definition.UnresolvedJobReport;
import com.evtenia.ga.report.definition.WebUserLoginReport;
import com.evtenia.ga.report.definition.WebUserTransferCountActivityReport;
import com.evtenia.ga.report.definition.WebUserTransferSizeActivityReport;

public class Reports
{
	/**
	 * Arguments are name, thumbnail, definition class name, interactive and batch. Class.getName
	 * lets the compiler check that the class exists, and this is the string ReportFactory passes
	 * to Class.forName. The name yields the keys report.label.blacklistedIPReport and
	 * report.description.blacklistedIPReport, which must resolve from the Reports bundle.
	 */
	public static final Report BLACKLISTED_IP=new Report("blacklistedIPReport", "report_detail.png", BlacklistedIPReport.class.getName(),true, true); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The name here is dbStatsReport, not the constant's name, and it is this string that
	 * getReport matches.
	 */
	public static final Report DATABASE_STATS=new Report("dbStatsReport", "report_detail.png", DBStatsReport.class.getName(),true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report PACKAGE_SIZE=new Report("packageSizeReport", "report_detail.png", PackageSizeReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report GODRIVE_DISK_USAGE=new Report("gdDiskUsageReport", "report_detail.png", GoDriveDiskUsageReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Each class named here needs a public Locale constructor, or getReportDefinition fails for
	 * this entry.
	 */
	public static final Report WEBUSER_LOGIN=new Report("webuserLoginReport", "report_detail.png", WebUserLoginReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The thumbnail is stored as given; neither Report nor the factory reads or checks the file.
	 */
	public static final Report JOB_COUNT_SUMMARY=new Report("jobCountSumReport", "report_pie.png", JobCountSumReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report SERVICE_ACTIVITY_SUMMARY=new Report("serviceActivitySumReport", "report_pie.png", ServiceActivitySummaryReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report FILE_TRANSFER_SUMMARY=new Report("fileTransferSumReport", "report_bar.png", FileTransferSummaryReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Name and constant differ: getReport("jobDetailReport") returns COMPLETED_JOBS, while
	 * getReport("completedJobs") returns null.
	 */
	public static final Report COMPLETED_JOBS=new Report("jobDetailReport", "report_detail.png", CompletedJobReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report UNRESOLVED_JOBS=new Report("jobUnresolvedReport", "report_detail.png", UnresolvedJobReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * With no definition class and the interactive flag off, this entry appears only in the
	 * factory's project list. Passing it to getReportDefinition makes Class.forName fail on the
	 * null name, which surfaces as a ReportException.
	 */
	public static final Report MERGE_REPORTS=new Report("mergeReports", "report_detail.png", null,false, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report WEBUSER_TRANSFER_COUNT_ACTIVITY=new Report("webuserTransferCountActivityReport", "report_detail.png", WebUserTransferCountActivityReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report WEBUSER_TRANSFER_SIZE_ACTIVITY=new Report("webuserTransferSizeActivityReport", "report_detail.png", WebUserTransferSizeActivityReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report SECURE_MAIL_ACTIVITY=new Report("securemailActivityReport", "report_detail.png", SecureMailActivityReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report COMPLETED_JOB_STATISTICS=new Report("completedJobStatisticsReport", "report_bar.png", CompletedJobStatisticsReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report SECURITY_AUDIT=new Report("securityAuditReport", "report_ribbon.png", SecurityAuditReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report EXPIRING_OPEN_PGP_KEYS=new Report("expiringOpenPGPKeysReport", "report_detail.png", ExpiringOpenPGPKeysReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report EXPIRING_SSL_CERTS=new Report("expiringSSLCertsReport", "report_detail.png", ExpiringSSLCertsReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report TRIGGER_ACTIVITY=new Report("triggerActivityReport", "report_detail.png", TriggerActivityReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report SECURE_MAIL_DISK_USAGE=new Report("secureMailDiskUsageReport", "report_detail.png", SecureMailDiskUsageReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report GLOBAL_ACTIVITY_DETAILS=new Report("globalActivityDetailsReport", "report_detail.png", GlobalActivityDetailsReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report SERVICE_ERRORS=new Report("serviceErrorReport", "report_detail.png", ServiceErrorReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report SERVICE_ACTIVITY_BY_MODULE=new Report("serviceActivityByModuleReport", "report_detail.png", ServiceActivityByModuleReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Built like MERGE_REPORTS: batch only, with no definition class to instantiate.
	 */
	public static final Report CUSTOM_REPORT=new Report("customReport", "report_detail.png", null,false, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report ADMIN_USER_ACTIVITY_DETAILS=new Report("adminUserActivityDetailsReport", "report_detail.png", AdminUserActivityDetailsReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report COMPLETED_JOBS_BY_PROJECT=new Report("completedJobsByProjectReport", "report_detail.png", CompletedJobsByProjectReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	public static final Report PRODUCT_USAGE=new Report("productUsageReport", "report_detail.png", ProductUsageReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Names must be unique across the registered entries. A repeated name would make the later put
	 * replace the earlier report while keeping the earlier position in the map.
	 */
	public static final Report SERVICE_LEVEL_AGREEMENT=new Report("serviceLevelAgreementReport", "report_pie.png", ServiceLevelAgreementReport.class.getName(), true, true); //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Both flags are false and ReportFactory never puts this entry or LICENSE in its map, so it is
	 * in neither list and getReport cannot find it. Its class can still be instantiated by passing
	 * this constant to getReportDefinition.
	 */
	public static final Report SYSTEM_PROPERTIES=new Report("systemProperties", "report_detail.png", SystemPropertyReport.class.getName(), false, false); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The title and description resolve from report.label.license and report.description.license.
	 */
	public static final Report LICENSE=new Report("license", "report_detail.png", LicenseReport.class.getName(), false, false); //$NON-NLS-1$ //$NON-NLS-2$
}
