package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public class TimeFormat extends Format
{
	public TimeFormat(Object p0, Object p1) {  }
}
