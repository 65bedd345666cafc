package com.evtenia.ga.projects.map;


// SKELETON-PJ
public class DataMap
{
	public DataMap(Object p0) {  }
}
