package com.evtenia.ga.projects;

import java.util.Map;

/**
 * A component whose attributes do not carry the names of the resource properties they take.
 * The mapping goes from resource property name to component attribute name.
 */
public interface CustomResourceMapper
{
	/**
	 * Keys are resource property names and values are attribute names of this component, for the
	 * given resource attribute.
	 */
	public Map<String, String> getMapping(String resourceAttribute);
}
