package com.evtenia.license.gen2;

import java.io.Serializable;
import java.util.Date;

/**
 * The time-to-live of an online license, as the license server signs it: the license it belongs
 * to, the moment the product falls back to limited operation and the moment it becomes
 * unlicensed.
 */
public class LicenseTTL implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String id;
	private final Date limitedOn;
	private final Date unlicensedOn;

	/**
	 * Package-private, so only this package builds one. The fields are final, but the Dates are
	 * kept as given and stay mutable through the getters.
	 */
	LicenseTTL(String id, Date limitedOn, Date unlicensedOn) {
		this.id = id;
		this.limitedOn = limitedOn;
		this.unlicensedOn = unlicensedOn;
	}

	public String getId() {
		return id;
	}

	public Date getLimitedOn() {
		return limitedOn;
	}

	public Date getUnlicensedOn() {
		return unlicensedOn;
	}
}
