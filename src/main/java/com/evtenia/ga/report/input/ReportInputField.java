package com.evtenia.ga.report.input;

import com.evtenia.dpa.ValidationException;
import com.evtenia.ga.report.ReportInputFieldType;

/**
 * A value the user enters on the report form before a report runs: its name, label, whether it
 * is required and the width of its input box.
 */
public abstract class ReportInputField {
	private String name = null;
	private String label = null;
	/**
	 * A field is optional unless setRequired(true) is called.
	 */
	private boolean required = false;
	/**
	 * The input box width is 0 until setSize is called.
	 */
	private int size = 0;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public abstract ReportInputFieldType getType();

	/**
	 * Throws ValidationException when the entered value cannot be used, and each subclass decides
	 * what that means.
	 */
	public abstract void validate() throws ValidationException;
}
