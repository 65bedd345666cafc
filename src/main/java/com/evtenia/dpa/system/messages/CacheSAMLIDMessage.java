/*
 * Serializable system message carrying one expiring SAML assertion and a flag that selects the
 * admin cache. It is built empty and filled through setters.
 */
package com.evtenia.dpa.system.messages;

import com.evtenia.ga.core.saml.ExpiringAssertion;

import java.io.Serializable;

public class CacheSAMLIDMessage extends AbstractSystemMessage implements
		Serializable {
	private static final long serialVersionUID = -543879240508615950L;

	private ExpiringAssertion assertion = null;
	/**
	 * Defaults to false when not set.
	 */
	private boolean adminCache = false;

	public CacheSAMLIDMessage() {
	}

	public ExpiringAssertion getAssertion() {
		return assertion;
	}

	public void setAssertion(ExpiringAssertion assertion) {
		this.assertion = assertion;
	}

	public boolean isAdminCache() {
		return adminCache;
	}

	public void setAdminCache(boolean adminCache) {
		this.adminCache = adminCache;
	}
}
