/*
 * Base class for the job-queue admin actions. Each subclass is built around one JobQueueVO and
 * reads its user-facing texts from one message bundle.
 */
package com.evtenia.ga.ui.admin.action.job.queue;

import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;
import com.evtenia.ga.ui.admin.action.AbstractAdminClientAction;

import java.util.ResourceBundle;

public abstract class AbstractAdminClientJobQueueAction extends AbstractAdminClientAction {
    static protected String MESSAGE_BUNDLE = "com.evtenia.ga.ui.admin.action.AdminClientJobQueueActions";
    protected JobQueueVO jobQueue = null;

    public AbstractAdminClientJobQueueAction(JobQueueVO jobQueue) {
        super();
        this.jobQueue = jobQueue;
    }

    /**
     * Looks the bundle up on every call in the current admin interface locale, so a changed locale
     * applies to the next message. A missing key throws from getString.
     */
    protected static String getBundleString(String keyName) {
        ResourceBundle resourceBundle =
                ResourceBundle.getBundle(MESSAGE_BUNDLE, SystemInfo.getAdminInterfaceLocale());
        return resourceBundle.getString(keyName);
    }
}
