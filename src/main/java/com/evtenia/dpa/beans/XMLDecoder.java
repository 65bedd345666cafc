package com.evtenia.dpa.beans;

// SKELETON
public class XMLDecoder
{
}
