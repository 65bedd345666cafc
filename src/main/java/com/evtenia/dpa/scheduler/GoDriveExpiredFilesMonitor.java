package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.godrive.GoDriveAPI;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the GoDrive files whose expiration date has passed.
 */
public class GoDriveExpiredFilesMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(GoDriveExpiredFilesMonitor.class);

	public void run()
	{
		// Only the cluster master purges.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			// Files whose expiration is before now are removed; the count is logged.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			int count = GoDriveAPI.purgeExpiredFiles(now);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.goDriveExpiredFilesPurged"), String.valueOf(count)));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
