/*
 * Deletes a holiday calendar through SchedulerAPI and reports the outcome to the user; response is
 * marked successful only when the delete returns without throwing.
 */
package com.evtenia.ga.ui.admin.action.scheduler;

import com.evtenia.commons.util.DataIntegrityException;
import com.evtenia.ga.core.scheduler.SchedulerAPI;
import com.evtenia.ga.data.db.scheduler.HolidayCalendarVO;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;

public class DeleteCalendarActions extends AbstractCalendarAction {

    public DeleteCalendarActions(HolidayCalendarVO vo) {
        super(vo);
    }

    protected AdminClientResponse execute() {
        try {
            SchedulerAPI.deleteCalendar(userSession, calendar);
            UIUtilities.addInfo(MessageFormat.format(getBundleString("calendar.info.delete"), calendar.getName()));
            response.setSuccessful(true);
        } catch (DataIntegrityException ex) {
            // A DataIntegrityException is reported as the calendar being in use. Other failures go
            // to handleUnexpectedError first and are then logged.
            UIUtilities.addError(MessageFormat.format((getBundleString("calendar.error.calendarInUse")), calendar.getName()));
        } catch (Throwable th) {
            AdminClientActions.handleUnexpectedError();
            LOGGER.error("Error deleting calendar", th);
        }
        return response;
    }
}
