package com.evtenia.ga.projects.tasks.ftp;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;

// SKELETON-PJ
public abstract class AbstractSSHTask extends Task
{
	public AbstractSSHTask(TaskContainer p0) { super(p0); }
}
