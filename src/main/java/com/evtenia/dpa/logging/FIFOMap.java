package com.evtenia.dpa.logging;

import java.util.LinkedHashMap;

/**
 * A map that keeps its entries in the order they were first put (first in, first out when
 * iterated), so syslog structured data keeps the order of the configured fields.
 */
public class FIFOMap<K, V> extends LinkedHashMap<K, V>
{
	/**
	 * Putting a key that is already present keeps its first position.
	 */
	private static final long serialVersionUID = 1L;
}
