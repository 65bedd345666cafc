package com.evtenia.dpa.conditions;

// SKELETON
public interface Condition
{
}
