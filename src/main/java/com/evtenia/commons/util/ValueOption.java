package com.evtenia.commons.util;

import java.io.Serializable;

/**
 * One choice of a list of values: the stored value, the label shown for it and a description.
 */
public class ValueOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value = null;
	private String label = null;
	private String description = null;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ValueOption)) {
			return false;
		}
		ValueOption other = (ValueOption) obj;
		// Equality and hash use the value only, so options with the same value but different
		// labels are equal.
		return value == null ? other.value == null : value.equals(other.value);
	}

	@Override
	public int hashCode() {
		return value == null ? 0 : value.hashCode();
	}

	@Override
	public String toString() {
		// Null when no value is set.
		return value;
	}
}
