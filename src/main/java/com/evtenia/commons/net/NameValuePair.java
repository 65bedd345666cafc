package com.evtenia.commons.net;

import java.io.Serializable;

/**
 * A name and its value, such as a request parameter.
 */
public class NameValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		// Nulls print as "null", so a pair without a value shows as name=null.
		return name + "=" + value;
	}
}
