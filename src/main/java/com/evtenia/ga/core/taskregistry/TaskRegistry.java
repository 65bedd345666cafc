package com.evtenia.ga.core.taskregistry;

import java.util.List;

/**
 * The registry of the tasks that projects can use: maps a task tag and version to the class that
 * implements it.
 */
public interface TaskRegistry
{
	/**
	 * @param tag the task tag and version joined by one space
	 * @return the implementing class name, or null if none is registered
	 */
	public String getImplClass(String tag) throws TaskRegistryException;

	/**
	 * Every registered task with its details, not just the class name that getImplClass gives.
	 */
	public List<TaskRegistryEntry> getAllEntries() throws TaskRegistryException;

	/**
	 * Reloads the registry from its store.
	 */
	public void refresh() throws TaskRegistryException;
}
