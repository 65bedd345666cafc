/*
 * Abstract base that ExpiringOpenPGPKeysReportTask and ExpiringSSLCertsReportTask extend; it only
 * passes the container to AbstractDateReportTask.
 */
package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.ga.projects.TaskContainer;

public abstract class FutureDateReportTask extends AbstractDateReportTask {

	private static final long serialVersionUID = -4586321246645654808L;

	public FutureDateReportTask(TaskContainer project) {
		super(project);
		
	}

}
