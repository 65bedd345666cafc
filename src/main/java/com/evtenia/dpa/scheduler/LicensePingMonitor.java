package com.evtenia.dpa.scheduler;

import com.evtenia.ga.core.license.ProductLicenseAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every hour renews the time to live of an online license with the license server (when it is
 * due; the license controller decides).
 */
public class LicensePingMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(LicensePingMonitor.class);

	/**
	 * Catches Throwable so a failed renewal is only logged and never escapes run; the next hourly
	 * run tries again.
	 */
	public void run()
	{
		try
		{
			if (ProductLicenseAPI.isOnlineLicense())
				ProductLicenseAPI.refreshTTL(false);
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
