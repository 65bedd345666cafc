package com.evtenia.ga.projects.map.nodes.properties;

import com.evtenia.ga.projects.map.nodes.MapNodeProperty;

// SKELETON-PJ
public class StringMapNodeProperty extends MapNodeProperty
{
	public StringMapNodeProperty(Object p0, Object p1) {  }
	public StringMapNodeProperty(Object p0, Object p1, Object p2) {  }
}
