package com.evtenia.ga.projects.tasks.gofast;

import com.evtenia.commons.license.ProductFeature;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.ga.projects.Task;
import com.evtenia.ga.projects.TaskContainer;

// SKELETON-PJ
public class GoFastTask extends Task
{
	public GoFastTask(TaskContainer p0) { super(p0); }
	public String getTagName() { return null; }
	public String getFriendlyName() { return null; }
	public String getVendor() { return null; }
	public String getVersion() { return null; }
	public ProductFeature getProductFeature() { return null; }
	public boolean isAgentComponent() { return false; }
	public void cleanUp() { }
	public void execute() throws ExecutionException { }
}
