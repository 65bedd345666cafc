package com.evtenia.ga.report.designer;

/**
 * How a report element moves when the elements above it stretch.
 */
public enum GRReportPositionType {
	/**
	 * A floating element moves down by as much as the elements above it grow.
	 */
	FLOAT("Float");

	//value in the report design
	private String value = null;

	private GRReportPositionType(String value) {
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
