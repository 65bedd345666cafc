package com.evtenia.license.gen2;

import java.io.Serializable;
import java.util.Date;

/**
 * A marketplace add-on granted by a license, with the day it expires (null when it does not
 * expire).
 */
public class MarketplaceFeature implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Date expiration;

	/**
	 * Package-private; the Date is kept as given, and null means the add-on does not expire.
	 */
	MarketplaceFeature(Date expiration) {
		this.expiration = expiration;
	}

	public Date getExpiration() {
		return expiration;
	}
}
