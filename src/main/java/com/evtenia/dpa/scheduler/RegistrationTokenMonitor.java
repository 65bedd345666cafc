package com.evtenia.dpa.scheduler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.RegistrationTokenDAO;
import com.evtenia.dpa.dao.RegistrationTokenVO;
import com.evtenia.dpa.j2ee.forms.webusers.SelfRegistrationSettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.core.godrive.GoDriveAPI;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day removes the registration and invitation tokens older than the registration e-mail
 * verification grace period (in hours). A GoDrive item shared through an expired invitation
 * that nobody accepted is told so before its token goes.
 */
public class RegistrationTokenMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(RegistrationTokenMonitor.class);

	public void run()
	{
		// Only the coordinator purges, so the GoDrive notices go out once per cluster.
		if (!ClusterManager.getInstance().isMaster())
			return;

		try
		{
			int hours = SelfRegistrationSettings.getInstance().getRegistrationEmailVerificationGracePeriod();
			// Hours to milliseconds as long: a 72-hour grace period is 259,200,000 ms.
			Timestamp cutoff = new Timestamp(System.currentTimeMillis() - hours * 60L * 60L * 1000L);
			RegistrationTokenDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getRegistrationTokenDAO();

			List<RegistrationTokenVO> expired = null;
			try
			{
				// Read before the purge, which removes the tokens that carry the GoDrive item ids.
				expired = dao.getExpiredTokensForPurging(cutoff);
			}
			catch (NoDataFoundException e)
			{
				// nothing expired
			}
			// The purge runs even when no expired token was listed; its count is what gets logged.
			int count = dao.purge(cutoff);
			if (expired != null)
			{
				for (RegistrationTokenVO token : expired)
				{
					// Tokens with an item id of 0 or less have no shared GoDrive item to notify.
					if (token.getGoDriveItemId() > 0)
						GoDriveAPI.shareInvitationPurged(token.getGoDriveItemId());
				}
			}
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.registrationTokensPurged"),
				String.valueOf(count), cutoff));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
