/*
 * Single shared cache of GHTTPSListenerInfo entries, created lazily through a holder class that
 * the JVM initialises once, on the first getInstance call.
 */
package com.evtenia.ga.core.services.ghttps;

import com.evtenia.ga.core.services.AbstractListenerInfoCache;

public class GHTTPSListenerInfoCache extends AbstractListenerInfoCache<GHTTPSListenerInfo> {

	private GHTTPSListenerInfoCache() {
		// prevents creation
	}
	
	private static class GHTTPSListenerInfoCacheHolder {
		public static final GHTTPSListenerInfoCache INSTANCE = new GHTTPSListenerInfoCache();
	}
	
	public static GHTTPSListenerInfoCache getInstance() {
		return GHTTPSListenerInfoCacheHolder.INSTANCE;
	}
}
