/*
 * Puts one job queue on hold through JobQueueAPI for the current user session, then tells the UI
 * how it went. On success it shows a named info message; a MessageException is shown as a
 * localized message, and a DAOException as an error and a log entry.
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

public class HoldJobQueueAction extends AbstractAdminClientJobQueueAction {
    public HoldJobQueueAction(JobQueueVO jobQueue) {
        super(jobQueue);
    }

    protected AdminClientResponse execute() {
        try {
            JobQueueAPI.holdQueue(userSession, jobQueue);
            UIUtilities.addInfo(MessageFormat.format(getBundleString("holdqueue.info.held"),
                    new Object[]{jobQueue.getName()}));
            // Set only after the hold call returns normally; either caught exception leaves this
            // flag untouched before the response is returned.
            response.setSuccessful(true);
        } catch (MessageException me) {
            MessageExceptionResolver.processForUI(me, AdminClientUIUtilities.getCurrentLanguage());
        } catch (DAOException daoe) {
            UIUtilities.addError(daoe);
            LOGGER.error("Error holding job queue", daoe);
        }
        return response;
    }
}
