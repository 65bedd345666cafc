package com.evtenia.dpa.logging;

// SKELETON
public class FIFOMap
{
}
