package com.evtenia.dpa.scheduler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.system.SystemAlertWorker;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day deals with web users that should no longer sign in. A user whose account expired
 * is reported once (the deactivated alert) and marked past expiration, and its sessions end. A
 * user that has not signed in (or, never having signed in, not been changed) for longer than its
 * inactive days is disabled: inactive days above 0 are the user's own limit, -1 takes the web
 * user security settings' maximum inactive days, 0 never disables.
 */
public class DisableWebUserMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(DisableWebUserMonitor.class);

	public void run()
	{
		// Only the cluster master runs this.
		if (!ClusterManager.getInstance().isMaster())
			return;

		WebUserDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
		// The expired pass and the inactivity pass have separate try blocks, so a failure in the
		// first still lets the second run.
		try
		{
			for (WebUserVO user : dao.getExpiredWebUsers())
			{
				// The alert goes out only while the user is still enabled; every user returned is
				// marked past expiration and its sessions end.
				if (user.isEnabled())
					SystemAlertWorker.getInstance().alertWebUserDeactivated(user.getName(),
						user.getAccountExpiresOn(), SchedulerMessages.getSystemString("text.accountExpired"), -1,
						user.getDomain().getId());
				dao.updatePastExpiration(true, user.getId());
				SystemWorkerDispatcher.terminateUserSessions(user.getName(), false);
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}

		try
		{
			List<WebUserVO> users;
			try
			{
				users = dao.getWebUsersEnabled();
			}
			catch (NoDataFoundException e)
			{
				// No enabled users leaves an empty list, and a count of 0 is logged.
				users = Collections.emptyList();
			}

			int defaultDays = WebUserSecuritySettings.getCurrentSettings().getMaxInactiveDays();
			long now = System.currentTimeMillis();
			int disabled = 0;
			for (WebUserVO user : users)
			{
				// -1 takes the settings' days; a result of 0 or less (own or default) never
				// disables.
				int days = user.getInactiveDays() == -1 ? defaultDays : user.getInactiveDays();
				if (days <= 0)
					continue;
				// A user with neither a last login nor a change date is skipped.
				Timestamp lastActivity = user.getLastLoginDate() != null ? user.getLastLoginDate() : user.getModifiedOn();
				// E.g. 90 days gives a cutoff 7,776,000,000 ms before now; activity exactly at the
				// cutoff is kept.
				if (lastActivity == null || lastActivity.getTime() >= now - days * 24L * 60L * 60L * 1000L)
					continue;

				String reason = MessageFormat.format(SchedulerMessages.getSystemString("text.inactiveDisabled"),
					String.valueOf(days), new Date(lastActivity.getTime()));
				// A failure here ends the pass for the remaining users.
				WebUserAPI.disableUser(new SystemSession(), user, reason, false);
				disabled++;
			}
			LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.inactiveWebUsersDisabled"),
				String.valueOf(disabled)));
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}
}
