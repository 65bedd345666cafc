package com.evtenia.ga.report.designer;

/**
 * Whether a report element paints its background.
 */
public enum GRReportElementMode {
	/**
	 * Without this mode, the element leaves its background color unpainted.
	 */
	OPAQUE("Opaque");

	//value in the report design
	private String value = null;

	private GRReportElementMode(String value) {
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
