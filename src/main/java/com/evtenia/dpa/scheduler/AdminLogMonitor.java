package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.adminlog.AdminLogAPI;
import com.evtenia.ga.ui.admin.logs.AdminLogPurgeResponse;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the admin log entries older than the days to keep them (0 or less keeps them); the admin log archives them first when its settings ask for it.
 */
public class AdminLogMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AdminLogMonitor.class);

	public void run()
	{
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			int days = LogManagerSettings.getInstance().getDaysToKeepAdminAuditLogs();
			if (days <= 0)
				return;
			// The long arithmetic avoids int overflow: 90 days is 7,776,000,000 ms.
			Timestamp cutoff = new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
			// There is no user here, so the purge runs under a system session.
			AdminLogPurgeResponse response = AdminLogAPI.purgeEntries(new SystemSession(), cutoff);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.adminLogsPurged"), String.valueOf(response.getLogPurgeCount()), cutoff));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
