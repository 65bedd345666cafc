package com.evtenia.dpa.conditions;

// SKELETON
public class ConditionParser
{
}
