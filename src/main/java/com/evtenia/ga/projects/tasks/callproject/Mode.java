package com.evtenia.ga.projects.tasks.callproject;


// SKELETON-PJ
public enum Mode
{
	INTERACTIVE,BATCH;
}
