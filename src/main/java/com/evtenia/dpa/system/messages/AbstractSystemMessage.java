package com.evtenia.dpa.system.messages;

// SKELETON
public abstract class AbstractSystemMessage
{
}
