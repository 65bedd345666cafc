package com.evtenia.dpa.conditions;

// SKELETON
public class InvalidConditionSyntaxException extends Exception
{
}
