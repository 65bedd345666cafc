/*
 * Fixes the shared active-job logic to HOLD, so each agent job that is held successfully is also
 * recorded as held in JobAPI.
 */
package com.evtenia.ga.ui.admin.action.job;

import com.evtenia.dpa.system.messages.EditActiveJobMessage;
import com.evtenia.ga.data.db.job.ActiveJobVO;

public class HoldActiveJobAction extends AbstractActiveJobAction {	
	public HoldActiveJobAction(ActiveJobVO[] jobs) {
		super(jobs, EditActiveJobMessage.ActiveJobAction.HOLD);
	}	
}
