/*
 * Fixes the shared active-job logic to CANCEL, so each job is cancelled and its held flag is left
 * unchanged.
 */
package com.evtenia.ga.ui.admin.action.job;

import com.evtenia.dpa.system.messages.EditActiveJobMessage;
import com.evtenia.ga.data.db.job.ActiveJobVO;

public class CancelActiveJobAction extends AbstractActiveJobAction {	
	public CancelActiveJobAction(ActiveJobVO[] jobs) {
		super(jobs, EditActiveJobMessage.ActiveJobAction.CANCEL);
	}	
}
