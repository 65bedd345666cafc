package com.evtenia.dpa.rowset;

// SKELETON
public enum DataType
{
	;
}
