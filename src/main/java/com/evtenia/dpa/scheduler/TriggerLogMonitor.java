package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.j2ee.forms.admin.LogManagerSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.index.GlobalLogAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSource;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the trigger log records older than the days to keep trigger logs (0 or less keeps them), and their index entries.
 */
public class TriggerLogMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(TriggerLogMonitor.class);

	public void run()
	{
		// Only the cluster coordinator purges.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			int days = LogManagerSettings.getInstance().getTriggerDaysToKeepLogs();
			if (days <= 0)
				return;
			// 14 days is 1,209,600,000 ms. The L suffixes keep this in long arithmetic.
			Timestamp cutoff = new Timestamp(System.currentTimeMillis() - days * 24L * 60L * 60L * 1000L);
			int count = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getTriggerLogDAO().purge(cutoff);
			// The index is purged with the same cutoff, so it keeps no entries for records that
			// were deleted.
			GlobalLogAPI.purgeIndex(cutoff, GlobalIndexSource.TRIGGERS);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.triggerLogsPurged"), String.valueOf(count), cutoff));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
