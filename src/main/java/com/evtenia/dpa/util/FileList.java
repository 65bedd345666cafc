package com.evtenia.dpa.util;

// SKELETON
public class FileList
{
}
