package com.evtenia.ga.report.designer;

/**
 * Horizontal alignment of text or an image in its cell.
 */
public enum GRHorizontalAlignment {
	/**
	 * The same value serves as an image's hAlign and as a text element's textAlignment.
	 */
	LEFT("Left"),
	CENTER("Center"),
	RIGHT("Right");

	//value in the report design
	private String value = null;

	private GRHorizontalAlignment(String value) {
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
