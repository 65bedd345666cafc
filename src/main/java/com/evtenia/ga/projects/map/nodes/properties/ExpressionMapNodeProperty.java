package com.evtenia.ga.projects.map.nodes.properties;

import com.evtenia.ga.projects.map.nodes.MapNodeProperty;

// SKELETON-PJ
public class ExpressionMapNodeProperty extends MapNodeProperty
{
	public ExpressionMapNodeProperty(Object p0, Object p1) {  }
	public ExpressionMapNodeProperty(Object p0, Object p1, Object p2) {  }
}
