package com.evtenia.gag.client.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The proxy states of a gateway, by proxy label.
 */
public class ProxyStatusMap implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Map<String, ProxyStatus> states;

	public ProxyStatusMap(Map<String, ProxyStatus> states) {
		// The map is copied in the given order, so later changes to the argument do not show here.
		this.states = new LinkedHashMap<String, ProxyStatus>(states);
	}

	public Collection<ProxyStatus> getValues() {
		// A fresh list is returned, so changing it does not change the map.
		return new ArrayList<ProxyStatus>(states.values());
	}
}
