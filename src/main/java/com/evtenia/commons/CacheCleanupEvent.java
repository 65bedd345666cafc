package com.evtenia.commons;

import java.util.Collections;
import java.util.List;

/**
 * Tells a cache's listener which values the cache dropped.
 */
public class CacheCleanupEvent {

	private final List<Object> objectsRemoved;

	CacheCleanupEvent(List<Object> objectsRemoved) {
		// A read-only view of the list the cache built, so the listener cannot change it.
		this.objectsRemoved = Collections.unmodifiableList(objectsRemoved);
	}

	public List<Object> getObjectsRemoved() {
		return objectsRemoved;
	}
}
