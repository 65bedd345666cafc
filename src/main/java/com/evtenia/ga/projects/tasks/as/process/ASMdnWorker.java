package com.evtenia.ga.projects.tasks.as.process;


// SKELETON-PJ
public class ASMdnWorker
{
	public ASMdnWorker() {  }
}
