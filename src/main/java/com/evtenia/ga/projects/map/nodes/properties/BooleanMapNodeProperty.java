package com.evtenia.ga.projects.map.nodes.properties;

import com.evtenia.ga.projects.map.nodes.MapNodeProperty;

// SKELETON-PJ
public class BooleanMapNodeProperty extends MapNodeProperty
{
	public BooleanMapNodeProperty(Object p0, Object p1, Object p2) {  }
}
