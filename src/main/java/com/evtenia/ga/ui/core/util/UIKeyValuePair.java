package com.evtenia.ga.ui.core.util;

import java.io.Serializable;

/**
 * A key and its value, for a two-column table on a page.
 */
public class UIKeyValuePair implements Serializable {

	private static final long serialVersionUID = 793948194171752118L;

	/**
	 * Both are null until set. The pair has only the default constructor, so it is filled through
	 * the setters.
	 */
	private String key = null;
	private String value = null;

	public String getKey() {
		return this.key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
