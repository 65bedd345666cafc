package com.evtenia.commons;

import java.util.Map;

/**
 * Null-safe map checks.
 */
public final class MapUtilities {

	private MapUtilities() {
	}

	public static boolean isEmpty(Map<?, ?> map) {
		// A null map counts as empty, so callers need no null check.
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}
}
