package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.ga.core.alerts.SystemAlertsSettings;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.license.gen2.License;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each morning alerts when the product license expires within the days the system alert settings give, then schedules its next run.
 */
public class LicenseExpirationMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(LicenseExpirationMonitor.class);
	private static LicenseExpirationMonitor instance = null;

	private LicenseExpirationMonitor()
	{
	}

	public static synchronized LicenseExpirationMonitor getInstance()
	{
		if (instance == null)
			instance = new LicenseExpirationMonitor();
		return instance;
	}

	public void run()
	{
		try
		{
			SystemAlertsSettings settings = SystemAlertsSettings.getInstance();
			// Even when this returns, finally reschedules while monitoring is on, so a node that
			// later becomes master alerts on a later run.
			if (!settings.shouldMonitorLicense() || !ClusterManager.getInstance().isMaster())
				return;
			License license = ProductLicenseAPI.getLicense();
			// No license or no expiration date means no alert.
			if (license != null && license.getExpirationDate() != null
				&& ProductLicenseAPI.willLicenseExpire(new SystemSession(), settings.getLicenseExpiresWithin()))
				SystemAlertWorker.getInstance().alertLicenseExpiring(license.getExpirationDate());
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
		finally
		{
			// the next run is a day later, while the alert stays on
			if (SystemAlertsSettings.getInstance().shouldMonitorLicense())
				Scheduler.getInstance().scheduleLicenseExpirationMonitor();
		}
	}
}
