package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.index.GlobalLogAPI;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.core.logs.JobFileAuditAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;

import java.io.File;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the completed jobs older than the days to keep job logs, with their log
 * files on this system (agents keep theirs), and the job file audit records older than the days
 * to keep them, archived first when the settings ask for it. Days of 0 or less keep everything.
 */
public class JobLogMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(JobLogMonitor.class);

	public void run()
	{
		// Only the cluster master purges.
		if (!ClusterManager.getInstance().isMaster())
			return;

		LogManagerSettings settings = LogManagerSettings.getInstance();
		int days = settings.getDaysToKeepJobLogs();
		// Job logs and job file logs have separate try blocks and separate days, so one failing
		// does not stop the other.
		if (days > 0)
		{
			Timestamp cutoff = getCutoff(days);
			try
			{
				// the locations are read before the records that point to them are gone
				Map<Long, String> locations = JobAPI.getPurgeableJobLogLocations(cutoff);
				int deletedFiles = 0;
				for (String location : locations.values())
				{
					// Blank locations are skipped; only existing regular files are deleted, and a
					// failed delete is not counted.
					if (location == null || location.trim().length() == 0)
						continue;
					File log = new File(location);
					if (log.isFile() && log.delete())
						deletedFiles++;
				}
				// Log files are deleted before the records; if this purge throws, the records stay
				// without their files.
				int jobs = JobAPI.purgeJobs(cutoff);
				JobAPI.purgeExecutionGroupRecords(cutoff);
				GlobalLogAPI.purgeIndex(cutoff, GlobalIndexSource.PROJECT_JOB_LOG);
				LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.jobLogsPurged"),
					String.valueOf(jobs), String.valueOf(deletedFiles), cutoff));
			}
			catch (Throwable t)
			{
				LOGGER.error(SchedulerMessages.getSystemString("error.jobLogPurge"), t);
			}
		}

		days = settings.getDaysToKeepJobFileLogs();
		if (days > 0)
		{
			Timestamp cutoff = getCutoff(days);
			SystemSession session = new SystemSession();
			try
			{
				if (settings.isJobFileArchive())
				{
					File archive = JobFileAuditAPI.archiveJobFiles(session, cutoff);
					// With no archive file, only the purge is logged.
					if (archive != null)
						LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.jobFileLogsArchived"),
							archive.getAbsolutePath()));
				}
				int records = JobFileAuditAPI.purgeFileAudits(session, cutoff);
				GlobalLogAPI.purgeIndex(cutoff, GlobalIndexSource.PROJECT_FILE_LOG);
				LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.jobFileLogsPurged"),
					String.valueOf(records), cutoff));
			}
			catch (Throwable t)
			{
				LOGGER.error(SchedulerMessages.getSystemString("error.jobFileLogPurge"), t);
			}
		}
	}

	private static Timestamp getCutoff(int days)
	{
		// The long literals keep this from overflowing int: 30 days is 2,592,000,000 ms.
		return new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
	}
}
