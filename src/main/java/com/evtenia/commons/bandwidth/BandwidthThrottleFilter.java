package com.evtenia.commons.bandwidth;

import java.util.Calendar;

/**
 * When a bandwidth limit applies: whether it is on at all, and optionally only within a time of
 * day window (HH:mm to HH:mm, which may pass midnight) and on some days of the week (bits of
 * Sunday 1 through Saturday 64).
 */
public class BandwidthThrottleFilter {

	private final boolean enabled;
	private final boolean limitTime;
	private final int startMinute;
	private final int endMinute;
	private final boolean limitDays;
	private final int daysOfWeek;

	public BandwidthThrottleFilter(boolean enabled, boolean limitTime, String timeStart, String timeEnd,
			boolean limitDays, int daysOfWeek) {
		this.enabled = enabled;
		this.limitTime = limitTime;
		// Times are parsed only when the time window is used; then they must not be null.
		this.startMinute = limitTime ? toMinute(timeStart) : 0;
		this.endMinute = limitTime ? toMinute(timeEnd) : 0;
		this.limitDays = limitDays;
		this.daysOfWeek = daysOfWeek;
	}

	private static int toMinute(String time) {
		String[] parts = time.trim().split(":");
		// "9" gives 540 and "09:30" gives 570, minutes since midnight.
		return Integer.parseInt(parts[0].trim()) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
	}

	/**
	 * Returns true if the limit applies at the given time.
	 */
	boolean isActive(Calendar now) {
		if (!enabled) {
			return false;
		}
		if (limitDays) {
			// Calendar.SUNDAY is 1, so Sunday is bit 1, Monday 2 and Saturday 64.
			int bit = 1 << (now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
			if ((daysOfWeek & bit) == 0) {
				return false;
			}
		}
		if (limitTime) {
			int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
			// The end minute is excluded, and equal start and end make the window empty, so the
			// limit never applies.
			if (startMinute <= endMinute) {
				return minute >= startMinute && minute < endMinute;
			}
			// The window passes midnight: 22:00 to 06:00 (1320 to 360) is active from 1320 on or
			// before 360.
			return minute >= startMinute || minute < endMinute;
		}
		return true;
	}
}
