package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public class DateFormat extends Format
{
	public DateFormat(Object p0, Object p1) {  }
}
