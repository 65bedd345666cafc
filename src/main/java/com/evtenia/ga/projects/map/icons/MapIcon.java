package com.evtenia.ga.projects.map.icons;

import java.io.Serializable;

/**
 * An icon drawn on a map node. Icons travel to the diagram as JSON written by reflection, so every
 * icon has a "type" field: "fa" (font icon), "text", "composite" or "key" (a reference to an icon
 * registered by the mapper page).
 */
public interface MapIcon extends Serializable
{
	/**
	 * Must return one of the type names the diagram knows: "fa", "text", "composite" or "key".
	 */
	public String getType();
}
