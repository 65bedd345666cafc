package com.evtenia.ga.projects.tasks.as;


// SKELETON-PJ
public enum RequestReceipt
{
	NONE;
}
