package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the system blacklist entries whose time has run out (permanent entries stay), and has every system reload the blacklist filter.
 */
public class SystemBlackListPurger implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SystemBlackListPurger.class);

	public void run()
	{
		// Only the cluster coordinator purges.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			int count = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getSystemBlacklistDAO().purge();
			// The cluster-wide reload happens only when entries were removed. The count is logged
			// even when it is 0.
			if (count > 0)
				SystemWorkerDispatcher.refreshCache(CacheType.AUTO_BLACKLIST_FILTER);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.blacklistPurged"), String.valueOf(count)));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
