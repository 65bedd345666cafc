package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.key.ExpiringPGPKeyVO;
import com.evtenia.ga.core.key.KeyAPI;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each morning alerts about the OpenPGP keys that expire within the days the system alert settings give, one alert per key, then schedules its next run.
 */
public class PGPExpirationMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PGPExpirationMonitor.class);
	private static PGPExpirationMonitor instance = null;

	private PGPExpirationMonitor()
	{
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized PGPExpirationMonitor getInstance()
	{
		if (instance == null)
			instance = new PGPExpirationMonitor();
		return instance;
	}

	public void run()
	{
		try
		{
			SystemAlertsSettings settings = SystemAlertsSettings.getInstance();
			// Monitoring off or not the coordinator: no alert, though the finally block still
			// schedules the next run while monitoring is on.
			if (!settings.shouldMonitorPGP() || !ClusterManager.getInstance().isMaster())
				return;
			// Long arithmetic: 30 days is 2,592,000,000 ms, more than an int holds.
			long until = System.currentTimeMillis() + settings.getPGPExpiresWithin() * 24L * 60L * 60L * 1000L;
			List<ExpiringPGPKeyVO> keys = KeyAPI.getExpiringPGPKeys(null, Long.valueOf(until));
			// One alert per key, on every daily run while the key stays within the window.
			for (ExpiringPGPKeyVO key : keys)
				SystemAlertWorker.getInstance().alertPGPExpiring(key);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.pgpExpirationChecked"), String.valueOf(keys.size())));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
		finally
		{
			// the next run is a day later, while the alert stays on
			if (SystemAlertsSettings.getInstance().shouldMonitorPGP())
				Scheduler.getInstance().schedulePGPExpirationMonitor();
		}
	}
}
