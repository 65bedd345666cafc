package com.evtenia.ga.projects.map.nodes;


// SKELETON-PJ
public class Table extends MapContainer
{
	public Table(Object p0, Object p1) {  }
}
