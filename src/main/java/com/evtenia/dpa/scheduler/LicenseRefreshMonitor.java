package com.evtenia.dpa.scheduler;

import com.evtenia.ga.core.license.ProductLicenseAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Without a license, or with a limited free trial, fetches the license again once a day, so a
 * license bought meanwhile takes effect; it then schedules its next run, which the scheduler only
 * does while the license is still missing or limited.
 */
public class LicenseRefreshMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(LicenseRefreshMonitor.class);

	public void run()
	{
		try
		{
			ProductLicenseAPI.refreshLicense();
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
		finally
		{
			// In finally so the next run is requested even when the refresh throws; the scheduler
			// decides whether it is actually booked.
			Scheduler.getInstance().scheduleLicenseRefreshMonitor();
		}
	}
}
