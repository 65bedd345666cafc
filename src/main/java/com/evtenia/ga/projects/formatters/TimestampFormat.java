package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public class TimestampFormat extends Format
{
	public TimestampFormat(Object p0, Object p1) {  }
}
