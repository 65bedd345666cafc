package com.evtenia.ga.core.services.gofast;

import com.evtenia.ga.core.services.AbstractListenerInfoCache;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoFastListenerInfoCache
        extends AbstractListenerInfoCache<GoFastListenerInfo> {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(GoFastListenerInfoCache.class);

    /**
     * Private so the holder's instance is the only one.
     */
    private GoFastListenerInfoCache() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE lazily and thread-safely on first getInstance call.
     */
    private static class GoFastListenerInfoCacheHolder {
        public static final GoFastListenerInfoCache INSTANCE =
                new GoFastListenerInfoCache();
    }

    /**
     * Every call returns the same instance; the first call is what loads the holder class and
     * creates it.
     */
    public static GoFastListenerInfoCache getInstance() {
        return GoFastListenerInfoCacheHolder.INSTANCE;
    }

}
