/*
 * Stand-in for an unserved SSH library (no registry serves it): written from its callers in this
 * project, handing on to Apache MINA SSHD.
 */
package com.maverick.events;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One server event: a numeric id, a success state and named attributes (CONNECTION, FILE_NAME,
 * BYTES_TRANSFERED, THROWABLE, ...).
 */
public class Event {
	private final int id;
	private final boolean state;
	private final Map<String, Object> attributes = new LinkedHashMap<>();

	public Event(int id, boolean state) {
		this.id = id;
		this.state = state;
	}

	public int getId() {
		return id;
	}

	public boolean getState() {
		return state;
	}

	public Event addAttribute(String name, Object value) {
		attributes.put(name, value);
		return this;
	}

	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	/**
	 * All attributes as text, one "name=value" a line.
	 */
	public String getAllAttributes() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> e : attributes.entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return sb.toString();
	}
}
