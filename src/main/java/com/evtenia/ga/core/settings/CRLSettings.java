package com.evtenia.ga.core.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Where certificate revocation lists are downloaded from, and how often (in minutes) they are
 * downloaded again.
 */
public class CRLSettings implements Serializable {

	private static final long serialVersionUID = 4150713377082419643L;

	/**
	 * 60 minutes is one hour.
	 */
	private int refreshInterval = 60;
	/**
	 * This is empty by default. The getter returns this same list, so adding to it changes the
	 * settings.
	 */
	private List<String> urls = new ArrayList<String>();

	public int getRefreshInterval() {
		return refreshInterval;
	}

	public void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
	}

	public List<String> getURLs() {
		return urls;
	}

	public void setURLs(List<String> urls) {
		// The given list itself is kept, not a copy.
		this.urls = urls;
	}
}
