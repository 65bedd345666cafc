package com.evtenia.ga.projects.map.nodes;


// SKELETON-PJ
public class Point
{
	public Point(Object p0, Object p1) {  }
}
