/*
 * Provides one process-wide listener cache for GFTPSListenerInfo entries. The private holder class
 * creates it on the first getInstance call, and class-initialization locking ensures a single
 * instance.
 */
package com.evtenia.ga.core.services.gftps;

import com.evtenia.ga.core.services.AbstractListenerInfoCache;

public class GFTPSListenerInfoCache
        extends AbstractListenerInfoCache<GFTPSListenerInfo> {

    private GFTPSListenerInfoCache() {
    }

    private static class GFTPSListenerInfoCacheHolder {
        public static final GFTPSListenerInfoCache INSTANCE =
                new GFTPSListenerInfoCache();
    }

    public static GFTPSListenerInfoCache getInstance() {
        return GFTPSListenerInfoCacheHolder.INSTANCE;
    }

}
