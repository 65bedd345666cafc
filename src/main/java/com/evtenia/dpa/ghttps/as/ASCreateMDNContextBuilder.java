package com.evtenia.dpa.ghttps.as;

// SKELETON
public class ASCreateMDNContextBuilder
{
}
