package com.evtenia.ga.projects.util;


// SKELETON-PJ
public enum JobState
{
	STEP,BREAK,HOLD,RESUME,CANCEL,SKIP,FINISHED;
}
