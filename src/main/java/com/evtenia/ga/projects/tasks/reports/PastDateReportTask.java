package com.evtenia.ga.projects.tasks.reports;

import com.evtenia.ga.projects.TaskContainer;

/**
 * Base class for date report tasks that report on past dates.
 */
public abstract class PastDateReportTask extends AbstractDateReportTask {

	/**
	 * Adds no behaviour; subclasses share the parent's date handling.
	 */
	private static final long serialVersionUID = -2512939023587792137L;

	public PastDateReportTask(TaskContainer parent) {
		super(parent);
	}


}
