package com.evtenia.dpa.scheduler;

// SKELETON
public interface RepetitionRule
{
}
