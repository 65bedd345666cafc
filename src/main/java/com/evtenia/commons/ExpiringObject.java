package com.evtenia.commons;

/**
 * A cached value and the time, in milliseconds since the epoch, when it expires; a negative
 * time means never.
 */
public class ExpiringObject<V> {

	private final V value;
	private long expiresOn;

	ExpiringObject(V value, long expiresOn) {
		this.value = value;
		this.expiresOn = expiresOn;
	}

	V getValue() {
		return value;
	}

	public long getExpiresOn() {
		return expiresOn;
	}

	void setExpiresOn(long expiresOn) {
		this.expiresOn = expiresOn;
	}

	boolean isExpired(long now) {
		// Negative never expires; otherwise the entry is expired from its expiry time on, so 1500
		// is expired at 1500.
		return expiresOn >= 0 && expiresOn <= now;
	}
}
