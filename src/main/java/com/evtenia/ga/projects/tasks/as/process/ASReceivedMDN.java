package com.evtenia.ga.projects.tasks.as.process;


// SKELETON-PJ
public class ASReceivedMDN
{
	public ASReceivedMDN(Object p0) {  }
}
