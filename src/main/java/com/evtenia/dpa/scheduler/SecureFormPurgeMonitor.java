package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.secureform.SecureFormAPI;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the secure form payloads older than the days to keep them (0 or less keeps them), with their files.
 */
public class SecureFormPurgeMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SecureFormPurgeMonitor.class);

	public void run()
	{
		// Only the cluster coordinator purges, so a cluster deletes once a day and not once per
		// node.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			int days = LogManagerSettings.getInstance().getDaysToKeepFormPayloads();
			if (days <= 0)
				return;
			// Long arithmetic is needed because 30 days is 2,592,000,000 ms, more than an int
			// holds.
			Timestamp cutoff = new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
			int count = SecureFormAPI.purgePayloads(cutoff);
			// The count goes through String.valueOf so MessageFormat does not group its digits by
			// locale.
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.formPayloadsPurged"), String.valueOf(count), cutoff));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
