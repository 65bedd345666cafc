/*
 * Deletes one job queue through JobQueueAPI for the current user session and reports back to the
 * UI. On success it shows a named info message; a MessageException is shown as a localized
 * message, and a DAOException is logged and shown as an error.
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

public class DeleteJobQueueAction extends AbstractAdminClientJobQueueAction {
    public DeleteJobQueueAction(JobQueueVO jobQueue) {
        super(jobQueue);
    }

    protected AdminClientResponse execute() {
        try {
            JobQueueAPI.deleteQueue(userSession, jobQueue);
            // The name is passed directly as a varargs argument, which gives the same {0}
            // substitution as the Object array used by the sibling actions.
            UIUtilities.addInfo(MessageFormat.format(
                    getBundleString("deletequeue.info.deleted"), jobQueue.getName()));
            // Set only after the delete returns normally; both catch paths return the response
            // without setting it here.
            response.setSuccessful(true);
        } catch (MessageException me) {
            MessageExceptionResolver.processForUI(me, AdminClientUIUtilities.getCurrentLanguage());
        } catch (DAOException daoe) {
            LOGGER.error("Error deleting job queue", daoe);
            UIUtilities.addError(daoe);
        }
        return response;
    }
}
