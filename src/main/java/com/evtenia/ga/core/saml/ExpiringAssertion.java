package com.evtenia.ga.core.saml;

import java.io.Serializable;

/**
 * A SAML assertion id with the time (milliseconds) until which it is kept to detect replays;
 * sent between cluster members.
 */
public class ExpiringAssertion implements Serializable {

	/**
	 * Changing this value makes a cluster member reject entries serialized by a member that still
	 * has the old value.
	 */
	private static final long serialVersionUID = -4476213280931542210L;

	private String id = null;
	private long expireTime = 0;

	public ExpiringAssertion(String id, long expireTime) {
		this.id = id;
		this.expireTime = expireTime;
	}

	public String getId() {
		return id;
	}

	public long getExpireTime() {
		return expireTime;
	}
}
