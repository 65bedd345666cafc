package com.evtenia.commons.filters;

import java.io.Serializable;

/**
 * One choice of an options filter: the value used in the query, the label shown and an optional
 * description. Options sort by label.
 */
public class FilterOption implements Comparable<FilterOption>, Serializable {

	/**
	 * Needed because the class is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	private Object value;
	private final String label;
	private String description = null;

	public FilterOption(Object value, String label) {
		this.value = value;
		this.label = label;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The value may change after construction, but the label cannot.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Null labels compare as empty and case is ignored, so "abc" and "ABC" compare equal even
	 * though equals is not overridden.
	 */
	@Override
	public int compareTo(FilterOption other) {
		String a = label == null ? "" : label;
		String b = other.label == null ? "" : other.label;
		return a.compareToIgnoreCase(b);
	}
}
