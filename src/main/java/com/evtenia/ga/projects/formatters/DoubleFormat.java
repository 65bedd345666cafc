package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public class DoubleFormat extends Format
{
	public DoubleFormat(Object p0, Object p1) {  }
}
