package com.evtenia.ga.projects.tasks.as;


// SKELETON-PJ
public enum ReceiptDestination
{
	FILE,JOBLOG,DISCARD;
}
