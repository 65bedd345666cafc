package com.evtenia.ga.projects.map.nodes;


// SKELETON-PJ
public class MapZone extends AbstractMapNode
{
	public MapZone(Object p0) {  }
}
