package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.ui.admin.logs.ServiceLevelAgreementLogPurgeResponse;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the service level agreement log entries older than the days to keep them (0 or less keeps them), archived first when the settings ask for it.
 */
public class ServiceLevelAgreementLogMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementLogMonitor.class);

	public void run()
	{
		// Only the cluster coordinator purges.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			int days = LogManagerSettings.getInstance().getDaysToKeepServiceLevelAgreementLogs();
			if (days <= 0)
				return;
			// With 7 days to keep, the cutoff is 604,800,000 ms before now. The L suffixes keep
			// larger day counts from overflowing int.
			Timestamp cutoff = new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
			ServiceLevelAgreementLogPurgeResponse response = ServiceLevelAgreementAPI.purgeLogEntries(cutoff);
			// The count is passed as a String so MessageFormat does not add locale digit grouping.
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.serviceLevelAgreementLogsPurged"), String.valueOf(response.getLogPurgeCount()), cutoff));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
