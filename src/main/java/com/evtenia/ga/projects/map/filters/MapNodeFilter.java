package com.evtenia.ga.projects.map.filters;


// SKELETON-PJ
public class MapNodeFilter extends AbstractMapFilter
{
	public MapNodeFilter() {  }
}
