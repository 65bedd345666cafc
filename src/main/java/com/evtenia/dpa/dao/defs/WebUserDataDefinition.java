package com.evtenia.dpa.dao.defs;

// SKELETON
public class WebUserDataDefinition
{
}
