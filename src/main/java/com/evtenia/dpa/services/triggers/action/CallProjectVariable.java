package com.evtenia.dpa.services.triggers.action;

// SKELETON
public class CallProjectVariable
{
}
