package com.evtenia.commons.util;

import java.io.Serializable;

/**
 * One difference found when comparing two versions of an object: the field label, the new and the
 * old value, or a remark where values are not shown. Ordered by label.
 */
public class DifferenceResult implements Comparable<DifferenceResult>, Serializable {

	private static final long serialVersionUID = 1L;

	private String label = null;
	private String oldValue = null;
	private String newValue = null;
	private String remarks = null;

	/**
	 * A difference described by a remark only.
	 */
	public DifferenceResult(String label, String remarks) {
		this.label = label;
		this.remarks = remarks;
	}

	/**
	 * A difference between a new and an old value, the new one first as the comparators pass them.
	 */
	public DifferenceResult(String label, String newValue, String oldValue) {
		// The new value comes first; swapping the arguments at a call site silently flips the two
		// values.
		this.label = label;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public String getLabel() {
		return label;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public String getRemarks() {
		return remarks;
	}

	@Override
	public int compareTo(DifferenceResult other) {
		// Null labels sort first. Others compare ignoring case, so "Name" and "name" tie.
		if (label == null) {
			return other.label == null ? 0 : -1;
		}
		if (other.label == null) {
			return 1;
		}
		return label.compareToIgnoreCase(other.label);
	}
}
