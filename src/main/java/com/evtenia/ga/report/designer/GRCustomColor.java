package com.evtenia.ga.report.designer;

/**
 * A color given by the user as "#RRGGBB".
 */
public class GRCustomColor implements GRBaseColor {

	//the color as #RRGGBB
	private String hexValue = null;

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param hexValue the color as "#RRGGBB"
	 */
	public GRCustomColor(String hexValue) {
		// The value is stored and printed as given, with no check, so callers must pass the
		// "#RRGGBB" form.
		this.hexValue = hexValue;
	}

	@Override
	public String getHexValue() {
		return this.hexValue;
	}
}
