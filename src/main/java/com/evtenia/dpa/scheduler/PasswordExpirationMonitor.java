package com.evtenia.dpa.scheduler;

import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.DAOFactory;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.email.mailers.UserPasswordExpirationEmail;
import com.evtenia.dpa.email.mailers.WebUserPasswordExpirationEmail;
import com.evtenia.dpa.j2ee.Site;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserSecuritySettings;
import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.settings.AdminSecuritySettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Once a day warns admin users and web users that sign in with the internal login method that
 * their password is about to expire. The security settings list how many days before the
 * expiration a notice goes out (for example 14, 7 and 1); a user gets one e-mail each time the
 * days left reach one of those marks.
 */
public class PasswordExpirationMonitor implements Runnable
{
	private static final Logger LOGGER = LoggerFactory.getLogger(PasswordExpirationMonitor.class);

	private static final long DAY = 24L * 60L * 60L * 1000L;

	/**
	 * The internal login method.
	 */
	private static final int INTERNAL_LOGIN_METHOD = 101;

	/**
	 * When a password expires, as the notice e-mails show it.
	 */
	public static class Expiration
	{
		private final String date;

		public Expiration(String date)
		{
			this.date = date;
		}

		public String getDate()
		{
			return date;
		}
	}

	public void run()
	{
		// Only the coordinator sends, so a user gets one e-mail per mark across the cluster.
		if (!ClusterManager.getInstance().isMaster())
			return;

		// Each group has its own catch, so a failure with web users does not stop the admin
		// notices.
		notifyWebUsers();
		notifyAdminUsers();
	}

	private void notifyWebUsers()
	{
		try
		{
			WebUserDAO dao = DAOFactory.getInstance(DAOFactory.FactoryType.RDBMS).getWebUserDAO();
			WebUserSecuritySettings settings = WebUserSecuritySettings.getCurrentSettings();
			List<Integer> marks = settings.getExpirationNotificationsAsList(false);
			boolean defaultIsInternal = LoginSettings.getInstance().getWebUserDefaultLoginMethodId() == INTERNAL_LOGIN_METHOD;
			for (WebUserVO user : dao.getWebUsersForPwdExp(defaultIsInternal))
			{
				int interval = user.getPasswordExpirationInterval();
				// -1 means the user follows the interval of the password policy.
				if (interval == -1)
					interval = settings.getPasswordPolicy().getPasswordExpirationInterval();
				// An interval of 0 or less gives no notice, as getDueExpiration returns null for
				// it.
				Expiration expiration = getDueExpiration(user.getPasswordChangedOn(), interval, user.getPwdExpSentOn(), marks);
				if (expiration == null)
					continue;
				try
				{
					new WebUserPasswordExpirationEmail(user, new Site(user.getDomain().getSiteUrl()), expiration).send();
					// Sent-on is stored only after the e-mail went out, so a failed send is
					// retried the next day; if storing fails the same notice may go again.
					dao.updatePwdExpSentOn(user);
					LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.passwordExpirationSent"),
						user.getName(), expiration.getDate()));
				}
				catch (Throwable t)
				{
					// One user's failure is logged and the loop goes on with the others.
					LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.passwordExpirationSend"),
						user.getName()), t);
				}
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}

	private void notifyAdminUsers()
	{
		try
		{
			AdminSecuritySettings settings = AdminSecuritySettings.getInstance();
			int interval = settings.getPasswordPolicy().getPasswordExpirationInterval();
			// An interval of 0 or less means admin passwords never expire, so there is nothing to
			// announce.
			if (interval <= 0)
				return;
			List<Integer> marks = settings.getExpirationNotificationsAsList(false);
			boolean defaultIsInternal = LoginSettings.getInstance().getAdminUserDefaultLoginMethodId() == INTERNAL_LOGIN_METHOD;
			List<UserVO> users;
			try
			{
				users = UserAPI.getUsersByLoginMethod(new SystemSession(), INTERNAL_LOGIN_METHOD, defaultIsInternal, true);
			}
			catch (NoDataFoundException e)
			{
				// No admin user signs in with the internal login method.
				return;
			}
			for (UserVO user : users)
			{
				// Disabled users get no notice.
				if (!user.isEnabled())
					continue;
				Expiration expiration = getDueExpiration(user.getPasswordChangedOn(), interval, user.getPwdExpSentOn(), marks);
				if (expiration == null)
					continue;
				try
				{
					new UserPasswordExpirationEmail(user, new Site(DPASettings.getCurrentSettings().getAdminSiteURL()), expiration).send();
					UserAPI.updatePwdExpSentOn(user);
					LOGGER.info(MessageFormat.format(SchedulerMessages.getSystemString("info.passwordExpirationSent"),
						user.getName(), expiration.getDate()));
				}
				catch (Throwable t)
				{
					LOGGER.error(MessageFormat.format(SchedulerMessages.getSystemString("error.passwordExpirationSend"),
						user.getName()), t);
				}
			}
		}
		catch (Throwable t)
		{
			LOGGER.error(t.getMessage(), t);
		}
	}

	/**
	 * The expiration to announce now, or null: when the password expires within the largest mark,
	 * has not expired yet, and no notice went out since the nearest mark reached was passed.
	 */
	private static Expiration getDueExpiration(Timestamp changedOn, int intervalDays, Timestamp sentOn, List<Integer> marks)
	{
		// Without a change date, a positive interval or any marks there is nothing to announce.
		if (changedOn == null || intervalDays <= 0 || marks == null || marks.isEmpty())
			return null;

		long now = System.currentTimeMillis();
		// Long arithmetic: 90 days is 7,776,000,000 ms.
		long expiresAt = changedOn.getTime() + intervalDays * DAY;
		if (expiresAt <= now)
			return null;

		// Rounds up: 10.5 days left gives 11, and 1 ms left gives 1.
		long daysLeft = (expiresAt - now + DAY - 1) / DAY;
		Integer nearest = null;
		for (Integer mark : marks)
		{
			// Picks the smallest mark not below the days left, whatever the list order: with 14, 7
			// and 1 and 11 days left, 14; null marks are ignored.
			if (mark != null && mark.intValue() >= daysLeft && (nearest == null || mark.intValue() < nearest.intValue()))
				nearest = mark;
		}
		// More days left than the largest mark: too early for any notice.
		if (nearest == null)
			return null;
		// A notice sent at or after the moment the mark was reached covers it. With 14, 7 and 1
		// and a notice 12 days before expiry, the next goes out at 7 days left; marks passed
		// without a run yield a single e-mail.
		if (sentOn != null && sentOn.getTime() >= expiresAt - nearest.intValue() * DAY)
			return null;

		// Formatted with the system date format and the server's time zone.
		return new Expiration(DPASettings.getCurrentSettings().getDateFormat().format(new Date(expiresAt)));
	}
}
