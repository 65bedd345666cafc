/*
 * Keeps assertion IDs with their expiry times so callers can ask whether an ID is already held.
 * The admin flow and the web-user flow each get their own singleton, so an ID recorded in one is
 * never seen by the other.
 */
package com.evtenia.ga.core.saml;

import com.evtenia.commons.ExpiringSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class SAMLAssertionCache {
	
	private ExpiringSet<String> cache = null;
	
	/**
	 * The constructor is private, so the two holder classes below make the only instances; each
	 * wraps its own ExpiringSet built with 60 * 1000L.
	 */
	private SAMLAssertionCache() {
		cache = new ExpiringSet<String>(60 * 1000L);
	}
	
	/**
	 * The JVM initialises each holder class on first use of its getter, which gives lazy,
	 * once-only creation without explicit locking.
	 */
	private static class SAMLAssertionAdminCacheHolder { 
        
        public static final SAMLAssertionCache INSTANCE = new SAMLAssertionCache();
    }
	
	private static class SAMLAssertionWebUserCacheHolder { 
        
        public static final SAMLAssertionCache INSTANCE = new SAMLAssertionCache();
    }
	
	public static SAMLAssertionCache getAdminInstance() {
	    return SAMLAssertionAdminCacheHolder.INSTANCE;
    }
	
	public static SAMLAssertionCache getWebUserInstance() {
	    return SAMLAssertionWebUserCacheHolder.INSTANCE;
    }
	
	public void put(ExpiringAssertion assertion) {
		cache.add(assertion.getId(), assertion.getExpireTime());
	}
	
	public boolean contains(String id) {
		return (cache.contains(id));
	}

	/**
	 * Returns a new list of fresh ExpiringAssertion objects rebuilt from the set's ID-to-expiry
	 * entries, so adding to or removing from the list does not touch the cache.
	 */
	public List<ExpiringAssertion> getEntries() {
		
		Iterator<Entry<String, Long>> iterator = null;
		Entry<String, Long> entry = null;
		List<ExpiringAssertion> entries = null;
		Set<Entry<String, Long>> elements = null; 
		ExpiringAssertion assertion = null;
		
		elements = cache.getEntries();
		
		entries = new ArrayList<ExpiringAssertion>(cache.getSize());
		
		iterator = elements.iterator();
		while (iterator.hasNext()) {
			entry = iterator.next();
			
			assertion = new ExpiringAssertion(entry.getKey(), entry.getValue());
			
			entries.add(assertion);
		}
		
		return entries;
	}
}
