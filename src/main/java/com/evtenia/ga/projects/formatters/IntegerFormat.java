package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public class IntegerFormat extends Format
{
	public IntegerFormat(Object p0, Object p1) {  }
}
