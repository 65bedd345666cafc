package com.evtenia.ga.report;

/**
 * One slice of a pie chart; its properties are the report fields "label" and "value".
 */
public class PieDataSlice {

	private String label = null;
	private int value = 0;

	/**
	 * The getters expose the report fields label and value, so renaming them renames those fields.
	 */
	public PieDataSlice(String label, int value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return this.label;
	}

	public int getValue() {
		return this.value;
	}
}
