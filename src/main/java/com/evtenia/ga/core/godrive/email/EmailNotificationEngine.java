package com.evtenia.ga.core.godrive.email;

import com.evtenia.ga.core.godrive.GoDriveSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the queued GoDrive notification emails on the schedule of the GoDrive settings: every
 * minute for real time, or daily at the first (and for twice daily also the second) time of day.
 * It runs on one system only (the cluster master), which starts and stops it.
 */
public final class EmailNotificationEngine {

	private static final Logger LOGGER = LoggerFactory.getLogger(EmailNotificationEngine.class);

	/**
	 * How often queued notifications are sent in real time mode, in seconds.
	 */
	static final long REAL_TIME_PERIOD = 60;

	/**
	 * 86,400,000 ms. The daily schedules repeat after this much elapsed time, not at each calendar
	 * day.
	 */
	private static final long DAY = TimeUnit.DAYS.toMillis(1);

	private static final EmailNotificationEngine INSTANCE = new EmailNotificationEngine();

	/**
	 * Null means stopped. It is read and written only in synchronized methods.
	 */
	private ScheduledExecutorService executor = null;

	private EmailNotificationEngine() {
	}

	public static EmailNotificationEngine getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts sending when notifications are enabled; does nothing when already started.
	 */
	public synchronized void startup() {
		// A second startup does nothing. Use reinit to apply changed settings.
		if (executor != null) {
			return;
		}
		GoDriveSettings settings = GoDriveSettings.getInstance();
		if (!settings.isEmailNotificationsEnabled()) {
			LOGGER.debug("GoDrive email notifications are disabled.");
			return;
		}
		EmailNotificationInterval interval = settings.getEmailNotificationInterval();
		// No stored interval falls back to sending every minute.
		if (interval == null) {
			interval = EmailNotificationInterval.REAL_TIME;
		}
		// A daemon thread, so a missed shutdown does not keep the JVM running. The single thread
		// also means two scheduled runs never overlap.
		executor = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "GoDrive email notifications");
			t.setDaemon(true);
			return t;
		});
		Runnable send = EmailNotificationEngine::send;
		if (interval == EmailNotificationInterval.REAL_TIME) {
			// Fixed delay: each run starts 60 s after the previous one ends, so a slow send only
			// pushes the next run later.
			executor.scheduleWithFixedDelay(send, REAL_TIME_PERIOD, REAL_TIME_PERIOD, TimeUnit.SECONDS);
		} else {
			List<Date> times = new ArrayList<Date>(2);
			times.add(settings.getEmailNotificationTime1());
			if (interval == EmailNotificationInterval.TWICE_DAILY) {
				times.add(settings.getEmailNotificationTime2());
			}
			// Taken once so both daily times are measured from the same instant.
			long now = System.currentTimeMillis();
			for (Date time : times) {
				// A missing time is skipped. Once daily with no first time schedules nothing, and
				// nothing is sent until the settings change.
				if (time != null) {
					executor.scheduleAtFixedRate(send, millisUntil(time, now), DAY, TimeUnit.MILLISECONDS);
				}
			}
		}
	}

	/**
	 * Stops sending; queued notifications stay queued.
	 */
	public synchronized void shutdown() {
		if (executor != null) {
			// Interrupts a send in progress. Anything not yet sent stays queued.
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Restarts with the current settings.
	 */
	public synchronized void reinit() {
		shutdown();
		startup();
	}

	private static void send() {
		try {
			EmailNotificationAPI.sendNotifications();
		} catch (RuntimeException e) {
			// A failed run must not end the schedule.
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Milliseconds from now until the next time the clock shows the time of day of the date.
	 */
	static long millisUntil(Date timeOfDay, long now) {
		// Both calendars use the default time zone. Only the hour and minute of timeOfDay count;
		// its date and seconds are ignored.
		Calendar time = Calendar.getInstance();
		time.setTime(timeOfDay);
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(now);
		next.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		next.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		// An exact match counts as past, so the result is never 0. For example, time 09:00 at now
		// 14:30 gives tomorrow 09:00, 66,600,000 ms; time 14:30 at now 14:30:00.000 gives
		// 86,400,000 ms.
		if (next.getTimeInMillis() <= now) {
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return next.getTimeInMillis() - now;
	}
}
