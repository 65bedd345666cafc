package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.godrive.GoDriveAPI;
import com.evtenia.ga.core.godrive.GoDriveSettings;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the GoDrive files and folders that have been in the trash bin longer than the days to keep them (0 or less keeps them).
 */
public class TrashBinPurgeMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TrashBinPurgeMonitor.class);

	public void run()
	{
		// Only the cluster coordinator purges.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			int days = GoDriveSettings.getInstance().getDaysToKeepFiles();
			if (days <= 0)
				return;
			// 10 days is 864,000,000 ms. The long arithmetic keeps larger day counts from
			// overflowing int.
			Timestamp cutoff = new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
			// Files and folders use the same cutoff, so both are measured from one instant.
			int files = GoDriveAPI.purgeTrashBinFiles(cutoff);
			int folders = GoDriveAPI.purgeTrashBinFolders(cutoff);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.trashBinPurged"), String.valueOf(files), String.valueOf(folders), cutoff));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
