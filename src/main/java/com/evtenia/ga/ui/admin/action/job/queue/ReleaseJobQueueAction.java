/*
 * Releases a job queue through JobQueueAPI for the current user session and reports back to the
 * UI. On success it shows an info message with the queue name; a MessageException is shown as a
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

public class ReleaseJobQueueAction extends AbstractAdminClientJobQueueAction {
    public ReleaseJobQueueAction(JobQueueVO jobQueue) {
        super(jobQueue);
    }

    protected AdminClientResponse execute() {
        try {
            JobQueueAPI.releaseQueue(userSession, jobQueue);
            UIUtilities.addInfo(MessageFormat.format(getBundleString("releasequeue.info.released"),
                    new Object[]{jobQueue.getName()}));
            // Reached only if the release call and the message both succeed; the caught-exception
            // paths return the response without setting it here.
            response.setSuccessful(true);
        } catch (MessageException me) {
            MessageExceptionResolver.processForUI(me, AdminClientUIUtilities.getCurrentLanguage());
        } catch (DAOException daoe) {
            UIUtilities.addError(daoe);
            LOGGER.error("Error releasing job queue", daoe);
        }
        return response;
    }
}
