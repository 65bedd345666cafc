/*
 * Formats "HH:mm"-style time strings for display and checks whether a web user's configured access
 * window includes the current moment, using the inherited string-to-date conversion for both.
 */
package com.evtenia.dpa.services;

import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.dao.WebUserVO;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeOfDayUtilities extends com.evtenia.commons.util.TimeOfDayUtilities {

    public static String formatTimeForDisplay(String time) {
        // The pattern gives a 12-hour clock with an AM/PM marker, and the locale comes from the
        // current settings, so the marker text follows that locale.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a", DPASettings.getCurrentSettings().getLocale());
        return formatter.format(TimeOfDayUtilities.convertStringToDate(time));
    }

    public static boolean isUserAllowed(WebUserVO user) {
        Calendar currentTime = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(TimeOfDayUtilities.convertStringToDate(user.getLimitTimeStart()));
        Calendar endTime = Calendar.getInstance();
        endTime.setTime(TimeOfDayUtilities.convertStringToDate(user.getLimitTimeEnd()));

        // When start is not before end, the window is treated as wrapping past the end point.
        // Either side of the current time then suffices, and both boundaries are excluded.
        if (startTime.before(endTime)) {
            if (startTime.before(currentTime) && endTime.after(currentTime)) {
                return true;
            }
        } else {
            if (startTime.before(currentTime) || endTime.after(currentTime)) {
                return true;
            }
        }

        return false;
    }

}
