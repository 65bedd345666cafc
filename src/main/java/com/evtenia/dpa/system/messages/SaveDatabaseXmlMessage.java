package com.evtenia.dpa.system.messages;

// SKELETON
public class SaveDatabaseXmlMessage
{
}
