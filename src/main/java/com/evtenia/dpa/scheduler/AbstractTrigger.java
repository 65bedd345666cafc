package com.evtenia.dpa.scheduler;

// SKELETON
public abstract class AbstractTrigger
{
}
