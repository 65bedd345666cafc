package com.evtenia.dpa.filesystem;

// SKELETON
public enum NetworkShareClientType
{
	NATIVE, SMB, SMB_ALL;
}
