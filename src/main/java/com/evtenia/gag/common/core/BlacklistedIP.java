package com.evtenia.gag.common.core;

import java.io.Serializable;

/**
 * An address the gateway is to refuse until the given time (milliseconds since the epoch).
 */
public class BlacklistedIP implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String address;
	/**
	 * Milliseconds since the epoch; the address is kept as the text it was given.
	 */
	private final long expiresOn;

	public BlacklistedIP(String address, long expiresOn) {
		this.address = address;
		this.expiresOn = expiresOn;
	}

	public String getAddress() {
		return address;
	}

	public long getExpiresOn() {
		return expiresOn;
	}
}
