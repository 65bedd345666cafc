package com.evtenia.ga.projects.formatters;


// SKELETON-PJ
public class BigDecimalFormat extends Format
{
	public BigDecimalFormat(Object p0, Object p1) {  }
}
