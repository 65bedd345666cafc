package com.evtenia.dpa.ghttps.as2;

// SKELETON
public class HttpDataSource
{
}
