package com.evtenia.dpa.wstrust;

// SKELETON
public class WSTrustResponse
{
}
