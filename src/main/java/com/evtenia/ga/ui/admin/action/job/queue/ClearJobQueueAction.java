/*
 * Clears the jobs waiting in one job queue through JobQueueAPI for the current user session, then
 * reports the outcome to the UI. On success it shows an info message naming the queue; a
 * MessageException is shown as a localized message, and a DAOException as an error plus a log
 * entry.
 */
package com.evtenia.ga.ui.admin.action.job.queue;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.exception.MessageException;
import com.evtenia.ga.core.jobqueue.JobQueueAPI;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.message.MessageExceptionResolver;

import java.text.MessageFormat;

public class ClearJobQueueAction extends AbstractAdminClientJobQueueAction {
    public ClearJobQueueAction(JobQueueVO jobQueue) {
        super(jobQueue);
    }

    protected AdminClientResponse execute() {
        try {
            JobQueueAPI.clearQueuedJobs(userSession, jobQueue);
            UIUtilities.addInfo(MessageFormat.format(getBundleString("clearqueue.info.cleared"),
                    new Object[]{jobQueue.getName()}));
            // Reached only when the clear and the info message both succeed; on either caught
            // exception the response is returned without this flag being set here.
            response.setSuccessful(true);
        } catch (MessageException me) {
            MessageExceptionResolver.processForUI(me, AdminClientUIUtilities.getCurrentLanguage());
        } catch (DAOException daoe) {
            UIUtilities.addError(daoe);
            LOGGER.error("Error clearing queued jobs", daoe);
        }
        return response;
    }
}
