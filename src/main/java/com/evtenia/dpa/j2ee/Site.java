package com.evtenia.dpa.j2ee;

// SKELETON
public class Site
{
}
