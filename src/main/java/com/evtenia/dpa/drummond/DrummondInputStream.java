package com.evtenia.dpa.drummond;

// SKELETON
public class DrummondInputStream
{
}
