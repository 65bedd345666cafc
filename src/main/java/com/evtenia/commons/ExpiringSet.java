package com.evtenia.commons;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A set whose elements expire at a time given with each of them. An element added with a
 * negative expiry time gets the set's default: it lives for the default time to live, or, if
 * that is negative too, forever.
 */
public class ExpiringSet<T> {

	private final Map<T, Long> map;
	private final long defaultTtl;

	public ExpiringSet(long defaultTtl) {
		this(16, defaultTtl);
	}

	public ExpiringSet(int initialCapacity, long defaultTtl) {
		this.map = new HashMap<T, Long>(initialCapacity);
		this.defaultTtl = defaultTtl;
	}

	/**
	 * Adds the element, to expire at the given time in milliseconds since the epoch.
	 */
	public synchronized void add(T element, long expiresOn) {
		if (expiresOn < 0) {
			// With defaultTtl 5000, an add at 1000 expires at 6000; a negative defaultTtl stores
			// -1, which never expires.
			expiresOn = defaultTtl < 0 ? -1L : System.currentTimeMillis() + defaultTtl;
		}
		map.put(element, Long.valueOf(expiresOn));
	}

	/**
	 * Returns true if the element is in the set and has not expired.
	 */
	public synchronized boolean contains(T element) {
		Long expiresOn = map.get(element);
		if (expiresOn == null) {
			return false;
		}
		// The same rule as removeExpired: expired from the expiry time on; the dead entry is
		// removed here.
		if (expiresOn.longValue() >= 0 && expiresOn.longValue() <= System.currentTimeMillis()) {
			map.remove(element);
			return false;
		}
		return true;
	}

	/**
	 * Returns a copy of the live elements with their expiry times.
	 */
	public synchronized Set<Map.Entry<T, Long>> getEntries() {
		// Expired elements go first, so the copy holds only live ones.
		removeExpired();
		Set<Map.Entry<T, Long>> entries = new LinkedHashSet<Map.Entry<T, Long>>();
		for (Map.Entry<T, Long> entry : map.entrySet()) {
			// Immutable copies, so callers cannot change expiry times in the set.
			entries.add(new AbstractMap.SimpleImmutableEntry<T, Long>(entry));
		}
		return entries;
	}

	/**
	 * Returns the number of live elements.
	 */
	public synchronized int getSize() {
		// Expired elements go first, so the size counts only live ones.
		removeExpired();
		return map.size();
	}

	private void removeExpired() {
		long now = System.currentTimeMillis();
		for (Iterator<Long> it = map.values().iterator(); it.hasNext();) {
			long expiresOn = it.next().longValue();
			if (expiresOn >= 0 && expiresOn <= now) {
				it.remove();
			}
		}
	}
}
