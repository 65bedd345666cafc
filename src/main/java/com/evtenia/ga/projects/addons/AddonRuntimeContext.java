package com.evtenia.ga.projects.addons;


// SKELETON-PJ
public class AddonRuntimeContext implements ExecutionContext
{
	public AddonRuntimeContext(Object p0, Object p1, Object p2) {  }
}
