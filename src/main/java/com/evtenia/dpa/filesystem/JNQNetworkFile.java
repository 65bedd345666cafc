package com.evtenia.dpa.filesystem;

// SKELETON
public class JNQNetworkFile
{
}
