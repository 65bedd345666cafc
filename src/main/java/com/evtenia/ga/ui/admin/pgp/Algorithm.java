package com.evtenia.ga.ui.admin.pgp;

import java.io.Serializable;
import java.util.Objects;

/**
 * An algorithm choice: the label shown and the value it stands for. Two algorithms are equal
 * when label and value are.
 */
public class Algorithm implements Serializable {

	private static final long serialVersionUID = 1234928309181019080L;

	private String label = null;
	private String value = null;

	public Algorithm(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return this.label;
	}

	public String getValue() {
		return this.value;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Algorithm)) {
			return false;
		}
		Algorithm other = (Algorithm) obj;
		// Objects.equals lets a null label or value equal another null.
		return Objects.equals(label, other.label) && Objects.equals(value, other.value);
	}

	public int hashCode() {
		// Hashes the same fields equals compares, so equal algorithms hash alike in sets and maps.
		return Objects.hash(label, value);
	}
}
