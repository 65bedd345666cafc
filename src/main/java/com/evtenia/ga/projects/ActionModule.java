package com.evtenia.ga.projects;


// SKELETON-PJ
public class ActionModule extends ModuleV2
{
	public ActionModule(ProjectComponentInterface p0) { super(p0); }
}
