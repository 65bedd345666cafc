/*
 * Provides one shared cache of AdminListenerInfo, created through the holder class on the first
 * getInstance call, with the caching itself inherited from AbstractListenerInfoCache.
 */
package com.evtenia.ga.core.services.admin;

import com.evtenia.ga.core.services.AbstractListenerInfoCache;

public class AdminListenerInfoCache
        extends AbstractListenerInfoCache<AdminListenerInfo> {

    private AdminListenerInfoCache() {
        super();
    }

    private static class AdminListenerInfoCacheHolder {
        public static final AdminListenerInfoCache INSTANCE = new AdminListenerInfoCache();
    }

    public static AdminListenerInfoCache getInstance() {
        return AdminListenerInfoCache.AdminListenerInfoCacheHolder.INSTANCE;
    }
}
