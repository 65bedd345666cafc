package com.evtenia.ga.ui.wc.godrive;

import java.io.Serializable;

/**
 * A choice offered in a menu: the label shown and the value submitted.
 */
public class ValueOption implements Serializable {

	private static final long serialVersionUID = 245628430790521708L;

	private String label = null;
	private String value = null;

	/**
	 * Label and value are fixed at construction, since there are no setters.
	 */
	public ValueOption(String label, String value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return this.label;
	}

	public String getValue() {
		return this.value;
	}
}
