package com.evtenia.ga.projects.map;

import com.evtenia.dpa.Message;

import java.util.List;

/**
 * A project component (usually a task) whose configuration is edited in the data mapper: it
 * hands out its current map, and takes back the edited one.
 */
public interface MappedComponent
{
	/**
	 * Returns the component's map built from its current configuration; never null.
	 */
	public DataMap getMap();

	public MapperType getMapperType();

	/**
	 * Rewrites the component's configuration from the edited map and returns messages for the user
	 * (validation problems, warnings), or null when there are none.
	 */
	public List<Message> applyValue(DataMap map);

	/**
	 * Brings the connections of the map in line with the component's current configuration, for
	 * example after nodes were renamed outside the mapper.
	 */
	public void updateConnections(DataMap map);
}
