package com.evtenia.dpa.scheduler;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.license.ProductLicenseAPI;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day disables the enabled add-ons whose marketplace license has expired.
 */
public class AddonExpirationMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AddonExpirationMonitor.class);
	/**
	 * Created on first use; getInstance is synchronized so there is only ever one instance.
	 */
	private static AddonExpirationMonitor instance = null;

	private AddonExpirationMonitor()
	{
	}

	public static synchronized AddonExpirationMonitor getInstance()
	{
		if (instance == null)
			instance = new AddonExpirationMonitor();
		return instance;
	}

	public void run()
	{
		try
		{
			if (!ClusterManager.getInstance().isMaster())
				return;
			for (AddonBE addon : AddonAPI.getEnabledAddons())
			{
				if (!ProductLicenseAPI.isMarketplaceFeatureExpired(addon.getAddonUUID(), addon.getAuthorId()))
					continue;
				// The disabled state is set on the add-on and then stored by setStatus under a
				// system session.
				addon.setEnabled(false);
				AddonAPI.setStatus(addon, new SystemSession());
				// An exception for one add-on ends the whole run, and the add-ons after it are
				// only checked the next day.
				LOGGER.warn(MessageFormat.format(SchedulerMessages.getSystemString("warn.addonExpired"), addon.getName()));
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
