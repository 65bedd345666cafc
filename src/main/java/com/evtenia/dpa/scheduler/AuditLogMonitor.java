package com.evtenia.dpa.scheduler;

import com.evtenia.commons.file.FileUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.rdbms.RDBMSDataSource;
import com.evtenia.dpa.dao.rdbms.ResultSetContext;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.j2ee.forms.auditlogs.AuditLogCSVExporter;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.agent.AgentEventAPI;
import com.evtenia.ga.core.auditlog.as4.AS4AuditLogAPI;
import com.evtenia.ga.core.auditlog.contentscan.AntivirusAuditLogAPI;
import com.evtenia.ga.core.auditlog.godrive.GoDriveAuditLogAPI;
import com.evtenia.ga.core.auditlog.gofast.GoFastAuditLogAPI;
import com.evtenia.ga.core.index.GlobalLogAPI;
import com.evtenia.ga.data.db.auditlog.service.AuditLogDAO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the audit log records of the services that are older than the days to keep
 * them (Log Manager settings). Where the settings ask for it, the records are first archived as a
 * CSV file in the logs directory, under the service's folder and today's year, month and date.
 * A service whose days to keep are 0 or less keeps its records.
 */
public class AuditLogMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AuditLogMonitor.class);

	/**
	 * The PeSIT log type of the service audit log tables.
	 */
	private static final int PESIT_LOG_TYPE = 512;

	public void run()
	{
		// Only the cluster master purges; on the other nodes the run returns at once, so records
		// are not removed twice.
		if (!ClusterManager.getInstance().isMaster())
			return;

		LogManagerSettings settings = LogManagerSettings.getInstance();
		DAOFactory factory = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS);

		// Each call catches and logs its own failure, so a failing service does not stop the ones
		// after it.
		purge("SFTP", settings.getSftpDaysToKeepAuditLogs(), settings.isSftpArchive(), GlobalIndexSource.SFTP,
			factory.getGSFTPAuditLogDAO()::getAuditLogsBeforeDate, factory.getGSFTPAuditLogDAO()::purge);
		purge("FTPS", settings.getFtpsDaysToKeepAuditLogs(), settings.isFtpsArchive(), GlobalIndexSource.FTPS,
			factory.getGFTPSAuditLogDAO()::getAuditLogsBeforeDate, factory.getGFTPSAuditLogDAO()::purge);
		purge("FTP", settings.getFtpDaysToKeepAuditLogs(), settings.isFtpArchive(), GlobalIndexSource.FTP,
			factory.getGFTPAuditLogDAO()::getAuditLogsBeforeDate, factory.getGFTPAuditLogDAO()::purge);
		purge("HTTPS", settings.getHttpsDaysToKeepAuditLogs(), settings.isHttpsArchive(), GlobalIndexSource.HTTPS,
			factory.getGHTTPSAuditLogDAO()::getAuditLogsBeforeDate, factory.getGHTTPSAuditLogDAO()::purge);
		purge("AS2", settings.getAs2DaysToKeepAuditLogs(), settings.isAs2Archive(), GlobalIndexSource.AS2,
			factory.getAS2AuditLogDAO()::getAuditLogsBeforeDate, factory.getAS2AuditLogDAO()::purge);
		// PeSIT records live in the shared audit log table and are picked out by PESIT_LOG_TYPE,
		// each step on its own connection.
		purge("PeSIT", settings.getPesitDaysToKeepAuditLogs(), settings.isPesitArchive(), GlobalIndexSource.PESIT,
			AuditLogMonitor::getPesitLogsBeforeDate, AuditLogMonitor::purgePesitLogs);

		// These logs are never archived here (archive false, no query); Agent has no index source,
		// so no index entries are dropped for it.
		purge("AS4", settings.getAs4DaysToKeepAuditLogs(), false, GlobalIndexSource.AS4, null, AS4AuditLogAPI::purge);
		purge("GoFast", settings.getGoFastDaysToKeepAuditLogs(), false, GlobalIndexSource.GOFAST, null, GoFastAuditLogAPI::purge);
		purge("ContentScan", settings.getAntivirusDaysToKeepAuditLogs(), false, GlobalIndexSource.CONTENT_SCAN, null,
			AntivirusAuditLogAPI::purge);
		purge("Agent", settings.getAgentDaysToKeepAuditLogs(), false, null, null, AgentEventAPI::purgeAuditLogs);

		// the GoDrive audit log archives itself and cleans its own index entries
		int days = settings.getDaysToKeepGoDriveAuditLogs();
		// Days of 0 or less keep the GoDrive records.
		if (days > 0)
		{
			Timestamp cutoff = getCutoff(days);
			try
			{
				// An exception from archiving skips the purge, so the records stay for the next
				// run.
				if (settings.isGodriveArchive())
					GoDriveAuditLogAPI.archive(cutoff);
				logPurged("GoDrive", GoDriveAuditLogAPI.purge(cutoff), cutoff);
			}
			catch (Throwable t)
			{
				LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.auditLogPurge"), "GoDrive"), t);
			}
		}
	}

	/**
	 * Returns how many records went; a Function cannot throw the checked DAOException, hence this
	 * interface.
	 */
	private interface Purger
	{
		int purge(Timestamp cutoff) throws DAOException;
	}

	/**
	 * Archives (when asked and possible), purges and drops the index entries of one audit log. A
	 * failure is logged and does not stop the other logs.
	 */
	private static void purge(String name, int days, boolean archive, GlobalIndexSource source,
		Function<Timestamp, ResultSetContext> beforeDate, Purger purger)
	{
		if (days <= 0)
			return;

		Timestamp cutoff = getCutoff(days);
		try
		{
			// An exception while archiving skips the purge and the index cleanup, leaving the
			// records for the next run.
			if (archive && beforeDate != null)
				archive(name, beforeDate.apply(cutoff));
			logPurged(name, purger.purge(cutoff), cutoff);
			// Index entries go only after the records are purged; a failed purge leaves both in
			// place.
			if (source != null)
				GlobalLogAPI.purgeIndex(cutoff, source);
		}
		catch (Throwable t)
		{
			LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.auditLogPurge"), name), t);
		}
	}

	/**
	 * Writes the records as CSV to logs/name/yyyy/MM/yyyyMMdd.csv (renamed when a file of that
	 * name exists); nothing is written when there are no records.
	 */
	private static void archive(String name, ResultSetContext context) throws Exception
	{
		try
		{
			Date today = new Date();
			File folder = new File(LogManagerSettings.getInstance().getLogsDirectory(), name + File.separator
				+ new SimpleDateFormat("yyyy").format(today) + File.separator + new SimpleDateFormat("MM").format(today));
			File file = new File(folder, new SimpleDateFormat("yyyyMMdd").format(today) + ".csv");
			// A second archive on the same day gets another name instead of overwriting the first.
			if (file.exists())
				file = FileUtilities.autoRename(file);

			if (new AuditLogCSVExporter().exportResultSetToCSVFile(context.getRs(), file))
				LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.auditLogArchived"), name,
					file.getAbsolutePath()));
		}
		finally
		{
			// The context is closed even when the export throws.
			context.close();
		}
	}

	private static ResultSetContext getPesitLogsBeforeDate(Timestamp cutoff)
	{
		// A DAOException is returned inside the context rather than thrown, because this is used
		// as a Function.
		ResultSetContext context = new ResultSetContext();
		try
		{
			Connection connection = RDBMSDataSource.getConnection();
			context = AuditLogDAO.getAuditLogsBeforeDate(connection, cutoff, PESIT_LOG_TYPE);
			// The connection is handed to the context rather than closed here.
			context.setConnection(connection);
		}
		catch (DAOException e)
		{
			context.setException(e);
		}
		return context;
	}

	private static int purgePesitLogs(Timestamp cutoff) throws DAOException
	{
		Connection connection = null;
		try
		{
			// The connection is closed in the finally block whether the purge returns or throws.
			connection = RDBMSDataSource.getConnection();
			return AuditLogDAO.purge(connection, cutoff, PESIT_LOG_TYPE);
		}
		finally
		{
			RDBMSDataSource.closeConnection(connection);
		}
	}

	private static void logPurged(String name, int count, Timestamp cutoff)
	{
		LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.auditLogPurged"), name,
			String.valueOf(count), cutoff));
	}

	private static Timestamp getCutoff(int days)
	{
		// The long literals keep this from overflowing int: 30 days is 30 × 86,400,000 =
		// 2,592,000,000 ms, above the int maximum.
		return new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
	}
}
