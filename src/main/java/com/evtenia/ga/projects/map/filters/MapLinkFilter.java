package com.evtenia.ga.projects.map.filters;


// SKELETON-PJ
public class MapLinkFilter extends AbstractMapFilter
{
	public MapLinkFilter() {  }
	public MapLinkFilter(Object p0) {  }
}
