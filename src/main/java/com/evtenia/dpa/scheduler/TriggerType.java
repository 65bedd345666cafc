package com.evtenia.dpa.scheduler;

// SKELETON
public enum TriggerType
{
	DAILY, HOURLY, MINUTELY, MONTHLY, ONE_TIME, STARTUP, WEEKLY;
}
