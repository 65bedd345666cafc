package com.evtenia.ga.projects.scanner;


// SKELETON-PJ
public class ProgressEvent
{
	public ProgressEvent(Object p0, Object p1, Object p2) {  }
}
