package com.evtenia.dpa.logging;

// SKELETON
public class LogEvent
{
}
