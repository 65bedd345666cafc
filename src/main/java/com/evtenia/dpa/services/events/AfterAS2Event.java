package com.evtenia.dpa.services.events;

// SKELETON
public abstract class AfterAS2Event
{
}
