package com.evtenia.ga.ui.core.util;

import java.io.Serializable;

/**
 * A menu option with a label, a description shown with it, and a value of any type.
 */
public class ComplexUIOption implements Serializable {

	private static final long serialVersionUID = 254743741491837876L;

	private String label = null;
	private String description = null;
	/**
	 * The value is untyped, so readers cast it to whatever the menu that built the option stored.
	 * There are no setters, so the option is fixed after construction.
	 */
	private Object value = null;

	/**
	 * An empty option: no label, description or value.
	 */
	public ComplexUIOption() {
	}

	public ComplexUIOption(String label, String description, Object value) {
		this.label = label;
		this.description = description;
		this.value = value;
	}

	public String getLabel() {
		return this.label;
	}

	public String getDescription() {
		return this.description;
	}

	public Object getValue() {
		return this.value;
	}
}
