package com.evtenia.dpa.dao.defs;

// SKELETON
public class WebGroupDataDefinition
{
}
