package com.evtenia.dpa.logging;

// SKELETON
public enum MessageType
{
	ERROR, INFO, WARN;
}
