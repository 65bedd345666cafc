package com.evtenia.security.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where certificate revocation lists are fetched from and how often (in minutes; 0 fetches them
 * once).
 */
public class CRLSettingsVO implements Serializable {
	/**
	 * Bump this when the serialized fields change, since the class is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private int refreshInterval;
	private List<String> urls = new ArrayList<String>();

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	/**
	 * Returns the live list, so changes to it change these settings.
	 */
	public List<String> getURLs() {
		return urls;
	}

	public void setURLs(List<String> urls) {
		// Null becomes an empty list, so getURLs never returns null.
		this.urls = urls == null ? new ArrayList<String>() : urls;
	}
}
