/*
 * Static entry points for the scheduler admin screens. Each one builds a fresh action from its
 * arguments, runs execute immediately and returns that action's response.
 */
package com.evtenia.ga.ui.admin.action.scheduler;

import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.data.db.scheduler.HolidayVO;
import com.evtenia.ga.data.db.scheduler.ScheduledJobVO;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class AdminClientSchedulerActions {

    public static AdminClientResponse saveCalendar(List<HolidayVO> holidays, HolidayCalendarVO vo, Date minDate,
            Date maxDate, Set<HolidayVO> oldHolidays) {
        return new SaveCalendarAction(holidays, vo, minDate, maxDate, oldHolidays).execute();
    }

    public static AdminClientResponse deleteCalendar(HolidayCalendarVO vo) {
        return new DeleteCalendarActions(vo).execute();
    }
    /**
     * targetDomain reaches PromoteScheduleAction as its domain argument; the server address and
     * credentials are only handed on here.
     */
    public static AdminClientResponse promoteScheduledJob(List<ScheduledJobVO> scheduledJobs,String targetServer,String targetServerUser,String targetServerPassword,boolean replaceSchedules,String targetDomain)
    {
            return new PromoteScheduleAction(scheduledJobs,targetServer,targetServerUser,targetServerPassword,replaceSchedules,targetDomain).execute();
    }

}
