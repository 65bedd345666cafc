package com.evtenia.ga.projects.map.nodes;


// SKELETON-PJ
public class Tree extends MapContainer
{
	public Tree(Object p0) {  }
	public Tree(Object p0, Object p1) {  }
}
