/*
 * Releasing the given active jobs means sending them through the shared active-job action with the
 * RESUME action.
 */
package com.evtenia.ga.ui.admin.action.job;

import com.evtenia.dpa.system.messages.EditActiveJobMessage;
import com.evtenia.ga.data.db.job.ActiveJobVO;

public class ReleaseActiveJobAction extends AbstractActiveJobAction {
    public ReleaseActiveJobAction(ActiveJobVO[] activeJobs) {
        super(activeJobs, EditActiveJobMessage.ActiveJobAction.RESUME);
    }
}
