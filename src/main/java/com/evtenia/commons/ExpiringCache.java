package com.evtenia.commons;

import java.util.HashMap;
import java.util.Map;

/**
 * A map whose entries expire: each entry lives for the cache's time to live from when it is put,
 * or until a time given with it. Expired entries are dropped when they are next looked up.
 */
public class ExpiringCache<K, V> {

	private final Map<K, ExpiringObject<V>> map;
	private final long ttl;

	/**
	 * @param initialCapacity
	 *            the starting size of the map
	 * @param ttl
	 *            how long an entry lives, in milliseconds
	 */
	public ExpiringCache(int initialCapacity, long ttl) {
		this.map = new HashMap<K, ExpiringObject<V>>(initialCapacity);
		this.ttl = ttl;
	}

	/**
	 * Returns the value, or null if there is none or it has expired.
	 */
	public synchronized V get(K key) {
		ExpiringObject<V> object = getExpiringObject(key);
		return object == null ? null : object.getValue();
	}

	/**
	 * Returns the entry, or null if there is none or it has expired.
	 */
	public synchronized ExpiringObject<V> getExpiringObject(K key) {
		ExpiringObject<V> object = map.get(key);
		// Expired entries are removed only when looked up; entries never looked up again stay in
		// the map.
		if (object != null && object.isExpired(System.currentTimeMillis())) {
			map.remove(key);
			return null;
		}
		return object;
	}

	public synchronized boolean containsKey(K key) {
		return getExpiringObject(key) != null;
	}

	/**
	 * Puts a value that lives for the cache's time to live.
	 */
	public synchronized void put(K key, V value) {
		// Expiry is put time plus ttl: put at 1000 with ttl 500 gives 1500, and the entry is
		// already expired at 1500.
		put(key, value, System.currentTimeMillis() + ttl);
	}

	/**
	 * Puts a value that expires at the given time, in milliseconds since the epoch.
	 */
	public synchronized void put(K key, V value, long expiresOn) {
		// A negative time makes the entry never expire.
		map.put(key, new ExpiringObject<V>(value, expiresOn));
	}

	public synchronized V remove(K key) {
		ExpiringObject<V> object = map.remove(key);
		return object == null ? null : object.getValue();
	}

	/**
	 * Returns a copy of the entries, expired ones included.
	 */
	public synchronized Map<K, ExpiringObject<V>> getMap() {
		// A shallow copy: the ExpiringObject entries are shared with the cache.
		return new HashMap<K, ExpiringObject<V>>(map);
	}

	protected long getTtl() {
		return ttl;
	}
}
