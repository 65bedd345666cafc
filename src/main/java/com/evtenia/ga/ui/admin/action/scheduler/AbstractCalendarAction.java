/*
 * Base for calendar actions, holding the HolidayCalendarVO passed to the constructor for execute
 * to use.
 */
package com.evtenia.ga.ui.admin.action.scheduler;

import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;

public abstract class AbstractCalendarAction extends AbstractAdminClientSchedulerAction {
    protected HolidayCalendarVO calendar = null;

    public AbstractCalendarAction(HolidayCalendarVO vo) {
        calendar = vo;
    }
}
