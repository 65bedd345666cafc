package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public class FloatFormat extends Format
{
	public FloatFormat(Object p0, Object p1) {  }
}
