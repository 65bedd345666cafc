package com.evtenia.dpa.scheduler;

// SKELETON
public class BasicRepetitionRule
{
}
