package com.evtenia.ga.core.auditlog.eventfilter;

import com.evtenia.dpa.services.listeners.AuditLogFilter;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The cache instance for audit log filter.
 * 
 *
 */
public class AuditLogEventFilterCache {
	/**
	 * Replaced as a whole on refresh, never merged, so readers see either the old set of filters
	 * or the new set.
	 */
	private Map<Integer, List<AuditLogFilter>> map = null;
	private final Object lock = new Object();
	
	private boolean loaded = false;
	
	private AuditLogEventFilterCache() {
		// This empty map only holds until the first refresh; lookups before that return null.
		map = Collections.synchronizedMap(new TreeMap<Integer, List<AuditLogFilter>>());
		loaded = false;
	}
	
	private static class AuditLogEventFilterCacheHolder {
		/**
		 * The holder idiom delays creating the instance until first use and makes that creation
		 * thread-safe.
		 */
		public static final AuditLogEventFilterCache INSTANCE = new AuditLogEventFilterCache();
	}
	
	public static AuditLogEventFilterCache getInstance() {
		return AuditLogEventFilterCacheHolder.INSTANCE;
	}
	
	/** Returns the audit log filters that are stored in cache for the given event type.
	 * 
	 * @param eventTypeId audit log event type id
	 * @return list of cached audit log filters
	 */
	protected List<AuditLogFilter> getFilters(int eventTypeId) {
		List<AuditLogFilter> filters = null;
		// This shares the lock with refresh, so a lookup never sees the map midway through being
		// replaced.
		synchronized (lock) {
			filters = map.get(eventTypeId);
		}
		
		return filters;
	}
	
	/** Refreshes the in memory cache with audit log filter information.
	 * 
	 * @param map the list of values to replace in cache
	 */
	protected void refresh(Map<Integer, List<AuditLogFilter>> map) {
		synchronized (lock) {
			this.map = map;
			loaded = true;
		}
	}
	
	protected boolean isLoaded() {
		// Read without the lock and the field is not volatile, so another thread may briefly still
		// see false and reload.
		return loaded;
	}
}
