package com.evtenia.ga.projects.map;


// SKELETON-PJ
public class Connection
{
	public Connection(Object p0, Object p1, Object p2) {  }
}
