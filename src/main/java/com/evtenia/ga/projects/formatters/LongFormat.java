package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public class LongFormat extends Format
{
	public LongFormat(Object p0, Object p1) {  }
}
