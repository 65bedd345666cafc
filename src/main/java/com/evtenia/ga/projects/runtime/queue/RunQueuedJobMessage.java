package com.evtenia.ga.projects.runtime.queue;


// SKELETON-PJ
public class RunQueuedJobMessage
{
	public RunQueuedJobMessage(Object p0) {  }
}
