package com.evtenia.dpa.scheduler;

// SKELETON
public enum RepetitionRuleType
{
	R0, R1, R2, R3, R4;
}
