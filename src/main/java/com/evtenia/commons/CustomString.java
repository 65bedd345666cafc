package com.evtenia.commons;

import java.io.Serializable;

/**
 * A mutable holder of one string, for lists whose entries are edited in place.
 */
public class CustomString implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value = null;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Returns null while no value is set.
		return value;
	}
}
