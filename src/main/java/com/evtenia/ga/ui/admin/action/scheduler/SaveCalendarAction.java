/*
 * Validates and saves a holiday calendar built from editable rows. execute first requires a
 * calendar name, then runs isValid. isValid drops blank rows and checks the rest against the
 * allowed date range and for duplicates. The dated rows become the calendar's holiday set, which
 * is inserted when the calendar id is 0 and updated otherwise. An update also refreshes the
 * holiday-calendar cache and rewrites the schedules that use this calendar, reporting how many
 * were updated.
 */
package com.evtenia.ga.ui.admin.action.scheduler;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.scheduler.TriggerUtilities;
import com.evtenia.dpa.system.SystemWorkerDispatcher;
import com.evtenia.dpa.system.messages.CacheType;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.HolidayVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.GlobalPreferencesForm;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SaveCalendarAction extends AbstractCalendarAction {
    private List<HolidayVO> holidays = null;
    private Date minDate = null;
    private Date maxDate = null;
    /**
     * Passed unchanged to SchedulerAPI.updateCalendar; inserts don't use it.
     */
    private Set<HolidayVO> oldHolidays;

    public SaveCalendarAction(List<HolidayVO> l, HolidayCalendarVO vo, Date min, Date max, Set<HolidayVO> ol) {
        super(vo);
        holidays = l;
        minDate = min;
        maxDate = max;
        oldHolidays = ol;
    }

    protected AdminClientResponse execute() {
        // The name check comes before isValid, so an unnamed calendar reports only this one error
        // and its rows go unchecked.
        if (StringUtilities.isEmpty(calendar.getName())) {
            UIUtilities.addError(getBundleString("calendar.error.nameRequired"));
            return response;
        }
        if (!isValid())
            return response;
        List<HolidayVO> hls = new ArrayList<HolidayVO>(holidays.size());
        for (HolidayVO h : holidays) {
            if (h.getDate() == null)
                continue;
            hls.add(h);
        }
        // TreeSet orders holidays by HolidayVO's natural ordering and keeps only one of any rows
        // that compare as equal.
        calendar.setHolidays(new TreeSet<HolidayVO>(hls));
        calendar.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
        if (calendar.getId() == 0) {
            calendar.setCreatedBy(AdminClientUIUtilities.getCurrentUser());
            try {
                SchedulerAPI.insertCalendar(userSession, calendar);
                UIUtilities.addInfo(MessageFormat.format(getBundleString("calendar.info.add"), calendar.getName()));
                response.setSuccessful(true);
            } catch (DataIntegrityException ex) {
                UIUtilities.addError(MessageFormat.format((getBundleString("calendar.error.dataIntegrity")), calendar.getName()));
            } catch (Throwable th) {
                AdminClientActions.handleUnexpectedError();
                LOGGER.error("Error inserting calendar", th);
            }
        } else
            try {
                // If updateScheduledJobs throws, the calendar is already updated and the cache
                // refreshed, yet the response stays unsuccessful.
                SchedulerAPI.updateCalendar(userSession, calendar, oldHolidays);
                UIUtilities.addInfo(MessageFormat.format(getBundleString("calendar.info.update"), calendar.getName()));
                SystemWorkerDispatcher.refreshCache(CacheType.HOLIDAY_CALENDARS);
                int cnt = updateScheduledJobs();
                UIUtilities.addInfo(MessageFormat.format(getBundleString("calendar.info.update.jobs"), cnt, calendar.getName()));
                response.setSuccessful(true);
            } catch (DataIntegrityException ex) {
                UIUtilities.addError(MessageFormat.format((getBundleString("calendar.error.dataIntegrity")), calendar.getName()));
            } catch (Throwable th) {
                AdminClientActions.handleUnexpectedError();
                LOGGER.error("Error updating calendar", th);
            }
        return response;
    }

    /**
     * Goes through every row and collects all errors, returning false if any were found.
     * removeInvalidHolidays runs first and removes rows through the caller's list iterator, so
     * that list is changed and must support removal.
     */
    private boolean isValid() {
        boolean valid = true;
        removeInvalidHolidays();
        // Once blank rows are gone, a calendar needs at least one holiday row or one weekend day.
        if (holidays.isEmpty() && calendar.getWeekends().isEmpty()) {
            UIUtilities.addError(getBundleString("calendar.error.noHolidays"));
            return false;
        }
        String dformat = new GlobalPreferencesForm().getInputDatePattern();
        SimpleDateFormat sdf = new SimpleDateFormat(dformat);
        Set<Long> values = new HashSet<Long>();
        for (HolidayVO h : holidays) {
            String name = h.getName();
            Date date = h.getDate();
            long time = h.getTime();
            if (date == null) {
                if (StringUtilities.isEmpty(name))
                    continue;
                UIUtilities.addError(MessageFormat.format(getBundleString("calendar.error.dateRequired"), name));
                valid = false;
                continue;
            }
            // A missing name doesn't skip the row, so an unnamed out-of-range date gets two
            // errors.
            if (StringUtilities.isEmpty(name)) {
                UIUtilities.addError(MessageFormat.format(getBundleString("calendar.error.holidayNameRequired"),
                        sdf.format(date)));
                valid = false;
            }
            // Out-of-range rows skip the duplicate check and never enter the values set.
            if (time < minDate.getTime()) {
                valid = false;
                UIUtilities.addError(MessageFormat.format(getBundleString("calendar.error.dateTooEarly"),
                        sdf.format(h.getDate()), sdf.format(minDate)));
                continue;
            }
            if (time > maxDate.getTime()) {
                valid = false;
                UIUtilities.addError(MessageFormat.format(getBundleString("calendar.error.dateTooFar"),
                        sdf.format(h.getDate()), sdf.format(maxDate)));
                continue;
            }
            // Duplicates are found by equal getTime values. The later row gets the error, with its
            // trimmed name appended in parentheses when it has one.
            if (!values.add(time)) {
                valid = false;
                String msg = MessageFormat.format(getBundleString("calendar.error.duplicateDate"), sdf.format(h.getDate()));
                if (!StringUtilities.isEmpty(h.getName()))
                    msg += " (" + h.getName().trim() + ")";
                UIUtilities.addError(msg);
            }
        }
        return valid;
    }

    /**
     * Loads the schedules tied to this calendar and calls TriggerUtilities.getFirstFireTime on
     * each. It then writes them back with updateSchedules and returns that call's count. A
     * ParseException here reaches execute's Throwable handler.
     */
    private int updateScheduledJobs() throws DAOException, ParseException {
        List<ScheduledJobVO> schedules = SchedulerAPI.getSchedulesByHolidayCalendar(userSession, calendar);
        for (ScheduledJobVO sj : schedules)
            TriggerUtilities.getFirstFireTime(sj);
        return SchedulerAPI.updateSchedules(userSession, schedules);
    }

    /**
     * Removes only rows with neither a date nor a name; a row with just one of the two stays and
     * is reported by isValid.
     */
    private void removeInvalidHolidays() {
        for (Iterator<HolidayVO> it = holidays.iterator(); it.hasNext();) {
            HolidayVO hvo = it.next();
            if ((hvo.getDate() == null) && StringUtilities.isEmpty(hvo.getName()))
                it.remove();
        }
    }
}
