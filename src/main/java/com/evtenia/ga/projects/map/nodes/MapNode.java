package com.evtenia.ga.projects.map.nodes;


// SKELETON-PJ
public class MapNode extends AbstractMapNode
{
	public MapNode(Object p0, Object p1) {  }
	public MapNode(Object p0, Object p1, Object p2) {  }
	public MapNode(Object p0, Object p1, Object p2, Object p3) {  }
}
