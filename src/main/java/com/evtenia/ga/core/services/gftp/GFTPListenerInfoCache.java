/*
 * Provides one process-wide listener cache for GFTPListenerInfo entries through getInstance. The
 * private holder class builds the instance the first time getInstance runs, and the JVM's
 * class-initialization locking ensures only one instance is created even under concurrent first
 * calls.
 */
package com.evtenia.ga.core.services.gftp;

import com.evtenia.ga.core.services.AbstractListenerInfoCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GFTPListenerInfoCache
        extends AbstractListenerInfoCache<GFTPListenerInfo> {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GFTPListenerInfoCache.class);

    private GFTPListenerInfoCache() {
    }

    private static class GFTPListenerInfoCacheHolder {
        public static final GFTPListenerInfoCache INSTANCE =
                new GFTPListenerInfoCache();
    }

    public static GFTPListenerInfoCache getInstance() {
        return GFTPListenerInfoCacheHolder.INSTANCE;
    }

}
