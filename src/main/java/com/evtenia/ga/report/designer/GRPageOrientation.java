package com.evtenia.ga.report.designer;

/**
 * Page orientation of a report, on A4 paper (595 by 842 points).
 */
public enum GRPageOrientation {
	/**
	 * The two constants swap width and height. These are printed as the page size in the design.
	 */
	PORTRIAT("portrait", "Portrait", 595, 842),
	LANDSCAPE("landscape", "Landscape", 842, 595);

	//code of the orientation input option
	private String code = null;

	//value in the report design
	private String value = null;

	//page width in points
	private int width = 0;

	//page height in points
	private int height = 0;

	private GRPageOrientation(String code, String value, int width, int height) {
		this.code = code;
		this.value = value;
		this.width = width;
		this.height = height;
	}

	public String getCode() {
		return this.code;
	}

	public String getValue() {
		return this.value;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	/**
	 * Returns the orientation with the given code.
	 * 
	 * @param code the code
	 * @return the orientation
	 * @throws IllegalArgumentException if no orientation has the code
	 */
	public static GRPageOrientation parse(String code) {
		for (GRPageOrientation orientation : values()) {
			// The code must match exactly, including case. A null code matches none and throws.
			if (orientation.code.equals(code)) return orientation;
		}
		throw new IllegalArgumentException("Invalid page orientation: " + code);
	}
}
