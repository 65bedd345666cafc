package com.evtenia.dpa.logging;

// SKELETON
public interface LogListener
{
}
