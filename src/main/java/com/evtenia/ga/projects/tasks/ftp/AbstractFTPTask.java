package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;

// SKELETON-PJ
public abstract class AbstractFTPTask extends Task
{
	public AbstractFTPTask(TaskContainer p0) { super(p0); }
}
