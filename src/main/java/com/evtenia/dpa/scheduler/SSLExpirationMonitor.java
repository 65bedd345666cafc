package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.data.db.kms.cert.ExpiringCertificateKeyVO;

import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each morning alerts about the SSL certificates that expire within the days the system alert settings give, one alert per certificate, then schedules its next run.
 */
public class SSLExpirationMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(SSLExpirationMonitor.class);
	private static SSLExpirationMonitor instance = null;

	private SSLExpirationMonitor()
	{
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	public static synchronized SSLExpirationMonitor getInstance()
	{
		if (instance == null)
			instance = new SSLExpirationMonitor();
		return instance;
	}

	public void run()
	{
		try
		{
			SystemAlertsSettings settings = SystemAlertsSettings.getInstance();
			// Monitoring off or not the coordinator: no alert, though the finally block still
			// schedules the next run while monitoring is on.
			if (!settings.shouldMonitorSSL() || !ClusterManager.getInstance().isMaster())
				return;
			// The product is long: 60 days is 5,184,000,000 ms, beyond the range of an int.
			long until = System.currentTimeMillis() + settings.getSSLExpiresWithin() * 24L * 60L * 60L * 1000L;
			List<ExpiringCertificateKeyVO> certificates = KeyAPI.getExpiringCertificates(null, Long.valueOf(until));
			// Each certificate still within the window is alerted on every daily run.
			for (ExpiringCertificateKeyVO certificate : certificates)
				SystemAlertWorker.getInstance().alertSSLExpiring(certificate);
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.sslExpirationChecked"), String.valueOf(certificates.size())));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
		finally
		{
			// the next run is a day later, while the alert stays on
			if (SystemAlertsSettings.getInstance().shouldMonitorSSL())
				Scheduler.getInstance().scheduleSSLExpirationMonitor();
		}
	}
}
