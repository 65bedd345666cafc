/*
 * Read-only form for the view page that holds the given queue and shows the executing system name
 * only while the cluster is connected.
 */
package com.evtenia.ga.ui.admin.job.queue;

import com.evtenia.dpa.jgroups.ClusterManager;
import com.evtenia.ga.data.db.jobqueue.JobQueueVO;

public class ViewJobQueueForm extends AbstractJobQueueForm {

	public ViewJobQueueForm(JobQueueVO _jq) {
		super(_jq);
	}

	public boolean isExecutingSystemNameDisplayed() {
		return ClusterManager.getInstance().isConnected();
	}
	
}
