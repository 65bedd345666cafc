package com.evtenia.ga.report.designer;

/**
 * How a report element grows with the elements beside it.
 */
public enum GRReportElementStretchType {
	/**
	 * Cells in a row grow to the tallest one, so their boxes line up when text wraps.
	 */
	RELATIVE_TO_TALLEST_OBJECT("RelativeToTallestObject");

	//value in the report design
	private String value = null;

	private GRReportElementStretchType(String value) {
		this.value = value;
	}

	/**
	 * Returns the value the report design uses.
	 * 
	 * @return the value of the property
	 */
	public String getValue() {
		return this.value;
	}
}
