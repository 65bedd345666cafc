package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.jgroups.ClusterManager;

import java.sql.Timestamp;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the forgotten-password requests of web users that have expired.
 */
public class ForgotPasswordMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ForgotPasswordMonitor.class);

	public void run()
	{
		// Only the cluster master purges.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			// Requests whose expiry is before now are removed; the count is logged.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			int count = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserForgotPasswordDAO().purge(now);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.forgotPasswordRequestsPurged"), String.valueOf(count)));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
