package com.evtenia.dpa.services.filesystem;

// SKELETON
public enum TransferType
{
	SERVICE;
}
