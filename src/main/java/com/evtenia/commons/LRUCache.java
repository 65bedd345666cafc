package com.evtenia.commons;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of limited size that drops the least recently used entry when it is full.
 */
public class LRUCache<K, V> {

	private final Map<K, V> map;

	public LRUCache(final int maxSize) {
		// Access order (true) moves an entry to the end on get, so the eldest is the least
		// recently used.
		this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > maxSize;
			}
		};
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}
}
