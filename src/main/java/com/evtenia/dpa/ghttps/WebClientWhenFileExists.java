package com.evtenia.dpa.ghttps;

// SKELETON
public enum WebClientWhenFileExists
{
	OVERWRITE;
}
