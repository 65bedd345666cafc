package com.evtenia.commons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A map whose entries expire when they have not been looked up for the time limit. A timer
 * thread drops expired entries and hands them to the cleanup listener; {@link #close()} stops it.
 */
public class AccessedTimeLimitCache<K, V> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AccessedTimeLimitCache.class);

	private final Map<K, Entry<V>> map;
	private final long timeLimit;
	private final Timer timer;
	/**
	 * Volatile so the timer thread sees a listener set from another thread.
	 */
	private volatile CacheCleanupListener cleanupListener = null;

	private static final class Entry<V> {
		final V value;
		long lastAccessed;

		Entry(V value, long lastAccessed) {
			this.value = value;
			this.lastAccessed = lastAccessed;
		}
	}

	/**
	 * @param name
	 *            the name of the cleanup thread
	 * @param initialCapacity
	 *            the starting size of the map
	 * @param timeLimit
	 *            how long an entry may stay unused, in milliseconds
	 */
	public AccessedTimeLimitCache(String name, int initialCapacity, long timeLimit) {
		this.map = new HashMap<K, Entry<V>>(initialCapacity);
		this.timeLimit = timeLimit;
		// A daemon timer, so a cache that is never closed does not keep the JVM running.
		this.timer = new Timer(name, true);
		// The sweep period is the time limit kept between 1 and 60 seconds: 500 ms gives 1000, ten
		// minutes gives 60000.
		long period = Math.max(1000L, Math.min(timeLimit, 60000L));
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				cleanup();
			}
		}, period, period);
	}

	public void setCleanupListener(CacheCleanupListener cleanupListener) {
		this.cleanupListener = cleanupListener;
	}

	/**
	 * Returns the value and marks it used now, or null if there is none or it has expired.
	 */
	public synchronized V get(K key) {
		Entry<V> entry = map.get(key);
		if (entry == null) {
			return null;
		}
		long now = System.currentTimeMillis();
		// An expired entry reads as missing but stays in the map until the next sweep.
		if (now - entry.lastAccessed > timeLimit) {
			return null;
		}
		entry.lastAccessed = now;
		return entry.value;
	}

	public synchronized void put(K key, V value) {
		map.put(key, new Entry<V>(value, System.currentTimeMillis()));
	}

	public synchronized V remove(K key) {
		Entry<V> entry = map.remove(key);
		return entry == null ? null : entry.value;
	}

	/**
	 * Returns a copy of the values that have not expired.
	 */
	public synchronized List<V> getAll() {
		long now = System.currentTimeMillis();
		List<V> values = new ArrayList<V>(map.size());
		for (Entry<V> entry : map.values()) {
			if (now - entry.lastAccessed <= timeLimit) {
				values.add(entry.value);
			}
		}
		return values;
	}

	/**
	 * Stops the cleanup thread.
	 */
	public void close() {
		timer.cancel();
	}

	private void cleanup() {
		List<Object> removed = new ArrayList<Object>();
		// Only the removal holds the lock; the listener runs outside it, so a slow listener does
		// not block get or put.
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Iterator<Entry<V>> it = map.values().iterator(); it.hasNext();) {
				Entry<V> entry = it.next();
				if (now - entry.lastAccessed > timeLimit) {
					removed.add(entry.value);
					it.remove();
				}
			}
		}
		CacheCleanupListener listener = cleanupListener;
		if (!removed.isEmpty() && listener != null) {
			try {
				listener.fireCleanupEvent(new CacheCleanupEvent(removed));
			} catch (RuntimeException e) {
				LOGGER.error("Cache cleanup listener failed", e);
			}
		}
	}
}
