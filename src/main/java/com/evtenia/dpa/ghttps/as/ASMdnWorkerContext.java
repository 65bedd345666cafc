package com.evtenia.dpa.ghttps.as;

// SKELETON
public abstract class ASMdnWorkerContext
{
}
