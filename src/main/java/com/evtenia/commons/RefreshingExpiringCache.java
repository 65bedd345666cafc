package com.evtenia.commons;

/**
 * An expiring cache whose entries live for the time to live from their last lookup, so entries
 * in use stay.
 */
public class RefreshingExpiringCache<K, V> extends ExpiringCache<K, V> {

	public RefreshingExpiringCache(int initialCapacity, long ttl) {
		super(initialCapacity, ttl);
	}

	/**
	 * The lookup and the expiry update share one lock, so a concurrent lookup never sees the old
	 * expiry after this returns.
	 */
	@Override
	public synchronized ExpiringObject<V> getExpiringObject(K key) {
		ExpiringObject<V> object = super.getExpiringObject(key);
		if (object != null) {
			// The new expiry counts from this lookup, not from when the entry was put in.
			object.setExpiresOn(System.currentTimeMillis() + getTtl());
		}
		return object;
	}
}
