package com.evtenia.dpa.scheduler;

// SKELETON
public class AS4MessagePurgeMonitor
{
}
