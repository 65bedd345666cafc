package com.evtenia.ga.ui.core.datamap;

import java.io.Serializable;

/**
 * One code/label option of an EDI "ID" element, as edited in the options table. The key is the
 * row key the table's model gives it.
 */
public class ElementOption implements Serializable {
	private static final long serialVersionUID = -3547640937461316624L;

	/**
	 * 0 until the table model assigns a key; the two-argument constructor leaves it at 0.
	 */
	private int key = 0;
	private String value = null;
	private String label = null;

	public ElementOption(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public ElementOption(int key, String value, String label) {
		this(value, label);
		// The key is set after the delegated constructor, which never touches it.
		this.key = key;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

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
}
