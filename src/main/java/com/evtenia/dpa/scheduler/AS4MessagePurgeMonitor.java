package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.as4.messagechannel.MessageChannelEntryAPI;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the AS4 message channel entries that were consumed longer ago than the days to keep AS4 audit logs (0 or less keeps them).
 */
public class AS4MessagePurgeMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AS4MessagePurgeMonitor.class);

	public void run()
	{
		// Only the cluster master purges, so the work runs once for the whole cluster.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			int days = LogManagerSettings.getInstance().getAs4DaysToKeepAuditLogs();
			if (days <= 0)
				return;
			// The 24L keeps the product in long: 30 days is 2,592,000,000 ms, which is beyond the
			// int range.
			Timestamp cutoff = new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
			int count = MessageChannelEntryAPI.deleteConsumedEntries(cutoff);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.as4MessagesPurged"), String.valueOf(count), cutoff));
		}
		catch (Throwable t)
		{
			// Everything is caught and logged, so no failure escapes run.
			LOGGER.error(t.getMessage(), t);
		}
	}
}
