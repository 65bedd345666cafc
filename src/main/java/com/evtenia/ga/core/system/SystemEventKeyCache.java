package com.evtenia.ga.core.system;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps event keys to system names and is filled lazily as names are looked up; entries are never
 * removed.
 */
class SystemEventKeyCache {
	
	private Map<Integer,String> cache = null;
	
	private SystemEventKeyCache(){
		cache = Collections.synchronizedMap(new HashMap<Integer,String>());		
	}
	
    /**
     * The check and the put are not atomic, so two threads may both look up the same key; the
     * result is the same either way.
     */
    public String getSystemName(int systemEventKey){
    	if(cache.containsKey(systemEventKey))
    		return cache.get(systemEventKey);
    	
    	String systemName = SystemController.lookupSystemName(systemEventKey);
    	cache.put(systemEventKey, systemName);    		
    	return systemName;
	}
    
    /**
     * Reverse lookup scans the cached names ignoring case. A database result is not cached, so
     * repeated misses go to the database each time.
     */
    public  int getSystemEventKey(String systemName){
    	
    	// Iterating a synchronizedMap view is not itself synchronized, so the loop holds the
    	// map's lock to keep a concurrent put from disturbing it.
    	synchronized (cache) {
    	for(Map.Entry<Integer, String> entry : cache.entrySet()) {
    		// failed lookups are cached as null
    		if(entry.getValue() != null && entry.getValue().equalsIgnoreCase(systemName))
    			return entry.getKey();
    	}
    	}
    	return SystemController.lookupSystemEventKey(systemName);
    }	
    
    private static class SystemEventKeyCacheHolder {
        public static final SystemEventKeyCache INSTANCE = new SystemEventKeyCache();
    }
    
    public static SystemEventKeyCache getInstance(){
    	return SystemEventKeyCacheHolder.INSTANCE;
    }
}
