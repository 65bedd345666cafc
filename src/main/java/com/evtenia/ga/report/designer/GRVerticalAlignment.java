package com.evtenia.ga.report.designer;

/**
 * Vertical alignment of an image in its cell.
 */
public enum GRVerticalAlignment {
	/**
	 * Only images print a vertical alignment here.
	 */
	TOP("Top");

	//value in the report design
	private String value = null;

	private GRVerticalAlignment(String value) {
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
