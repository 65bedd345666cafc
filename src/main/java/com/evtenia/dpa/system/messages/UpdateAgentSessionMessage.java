package com.evtenia.dpa.system.messages;

// SKELETON
public class UpdateAgentSessionMessage
{
}
