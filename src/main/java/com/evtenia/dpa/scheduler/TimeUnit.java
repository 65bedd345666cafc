package com.evtenia.dpa.scheduler;

// SKELETON
public enum TimeUnit
{
	DAYS, HOURS, MINUTES, SECONDS;
}
