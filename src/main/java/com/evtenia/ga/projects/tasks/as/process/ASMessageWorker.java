package com.evtenia.ga.projects.tasks.as.process;


// SKELETON-PJ
public class ASMessageWorker
{
	public ASMessageWorker(Object p0) {  }
}
